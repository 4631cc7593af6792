/*
 * Runs the login flow for the auth page and turns each outcome into view messages, page changes
 * and timed reports. login loads a session from the model and pairs it with the state AuthManager
 * computes for it. It then moves the work to an IO thread and delivers results on the main thread.
 * Each non-OK state listed below is thrown as an SvcException inside the success callback, so
 * those states and load failures all meet in one error handler. That handler maps codes to text,
 * picks a follow-up action and reports the elapsed time. Subscriptions go into one
 * CompositeDisposable that onRelease disposes.
 */
package com.xyz.module.auth.activation

import android.content.Context
import android.content.Intent
import android.os.Handler
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.xyz.base.app.crash.CrashReporterHub
import com.xyz.base.app.mvp.BasePresenter
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.reporter.manager.ReporterManager
import com.xyz.base.service.security.SvcException
import com.xyz.base.utils.NetworkUtils
import com.xyz.module.auth.R
import com.xyz.module.auth.contract.AccountDetailContract
import com.xyz.module.auth.contract.ResultContract
import com.xyz.module.auth.contract.OpenAuthContract.AuthPageView
import com.xyz.module.auth.AuthManager
import com.xyz.module.auth.model.AuthSession
import com.xyz.module.auth.model.AuthState
import com.xyz.module.support.toast.ToastHelper
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Publisher
import retrofit2.HttpException
import java.io.IOException

/**
 * Presenter for an AuthPageView backed by an AccountDetailContract model, and it also implements
 * ResultContract. login, loadAppInfo and onRelease are overrides.
 */
class LoginPresenter(
    context: Context,
    view: AuthPageView,
    model: AccountDetailContract
) : BasePresenter<AuthPageView, AccountDetailContract>(context, view, model), ResultContract {
    /**
     * Set only when a login is actually started. The no-network branch leaves it untouched and
     * measures its reported duration from its own start.
     */
    private var startTime = 0L
    private val handler = Handler()
    /**
     * Holds the login and icon subscriptions. After onRelease disposes it, anything added later is
     * disposed at once.
     */
    private val disposables = CompositeDisposable()

    override fun login() {
        // With no network, no request is made: the else branch only shows a message and reports
        // code E100086.
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Set before subscribing so every report in the callbacks below measures from here.
            // For example, a start at 1000 ms and a failure at 1350 ms reports "350".
            startTime = System.currentTimeMillis()
            val d = model.loadAuthSession()
                .compose(AuthResultTransformer)
                .compose(RxHelper.schedulerTransform(Schedulers.io(), AndroidSchedulers.mainThread()))
                .compose(RxHelper.defaultTransformer())
                .doOnSubscribe {
                    // Shown as soon as the chain is subscribed, before any session arrives.
                    view.showMessage(context.getString(R.string.getting_authorization_information), true)
                }
                .subscribe({
                    // Destructures the pair built by AuthResultTransformer: the checked state and
                    // the session it was computed from.
                    val (status, result) = it
                    // Each listed failure state throws an SvcException with the state's code and a
                    // localized text. RxJava's lambda subscriber catches a throw from onNext,
                    // cancels upstream and passes it to the error handler below, so these states
                    // are shown and reported there, not here.
                    when (status) {
                        //授权信息失效
                        AuthState.EXPIRED -> {
                            context.getString(R.string.authorization_has_expired).apply {
                                throw SvcException(status.stateCode, this)
                            }
                        }
                        //授权信息与设备不匹配
                        AuthState.NOT_MATCH -> {
                            context.getString(R.string.auth_info_not_match).apply {
                                throw SvcException(status.stateCode, this)
                            }
                        }

                        //TB 网络异常
                        AuthState.TB_AU_NET_ERR -> {
                            context.getString(R.string.tb_au_network_err).apply {
                                throw SvcException(status.stateCode, this)
                            }
                        }

                        //TB 服务异常
                        AuthState.TB_AU_SERVER_ERR -> {
                            context.getString(R.string.tb_au_server_err).apply {
                                throw SvcException(status.stateCode, this)
                            }
                        }

                        //TB 密码错误
                        AuthState.TB_USER_PW_ERR -> {
                            context.getString(R.string.tb_au_fail_invaild_pw).apply {
                                throw SvcException(status.stateCode, this)
                            }
                        }

                        //TB 账号重复登录
                        AuthState.TB_LOGIN_REPEAT -> {
                            context.getString(R.string.tb_repeat_login).apply {
                                throw SvcException(status.stateCode, this)
                            }
                        }

                        //TB 账号被封
                        AuthState.TB_USER_BAN -> {
                            context.getString(R.string.tb_user_banned).apply {
                                throw SvcException(status.stateCode, this)
                            }
                        }

                        //未知错误
                        AuthState.UNKNOWN_STATE_ERR -> {
                            context.getString(R.string.fail_reason_unknown_err).apply {
                                throw SvcException(status.stateCode, this)
                            }
                        }

                        // Only OK stores the session and marks success. States not listed fall to
                        // the empty else and get only the report below.
                        AuthState.OK -> {
                            // Stores the session on AuthManager so it can be read outside this
                            // presenter.
                            AuthManager.loginResult = result
                            view.setLoginSuccess(true)
                            view.hideLoading()
                            view.showMessage(context.getString(R.string.successful), false)
                            // 登录成功后发送开始检测的广播
                            LocalBroadcastManager.getInstance(context)
                                .sendBroadcast(Intent("com.xyz.module.auth.START_CHECK_LOGIN_CHANGE"))
                        }
                        else -> {}
                    }
                    // Reached only for OK and unlisted states, since every other branch threw
                    // above. The state's own code is the reported code.
                    ReporterManager.reportWithType6(
                        context,
                        status.stateCode,
                        "${(System.currentTimeMillis() - startTime)}")
                }, {
                    // Single error handler for load failures and for the SvcExceptions thrown in
                    // the success callback.
                    var ex = it
                    if (it is CompositeException) {
                        // Only the first wrapped exception is kept for crash reporting and
                        // mapping; the others are not looked at.
                        ex = it.exceptions.first()
                    }
                    CrashReporterHub.report(ex)
                    if (ex is SvcException) {
                        // Codes with a fixed text get that text. Any other code uses the
                        // exception's own description, or the generic login-failure text when that
                        // is null.
                        var code = ex.code
                        var desc = when (code) {
                            //用户未授权
                            "E100021" -> {
                                context.getString(R.string.not_authorized_for_use)
                            }
                            //用户地域不允许授权
                            "E100016" -> {
                                context.getString(R.string.area_limited)
                            }
                            //授权与设备信息不匹配
                            "E200001" -> {
                                context.getString(R.string.auth_info_not_match)
                            }
                            //授权信息已经失效
                            "E100403", "E100020" -> {
                                context.getString(R.string.authorization_has_expired)
                            }
                            //设备被禁用
                            "E100022" -> {
                                context.getString(R.string.device_banned)
                            }
                            //服务不可用
                            "E100407" -> {
                                context.getString(R.string.service_not_available)
                            }
                            //授权码为空
                            "E100003" -> {
                                context.getString(R.string.login_fail) +
                                        ", " +
                                        context.getString(R.string.sn_can_not_empty)

                            }
                            "E100014" -> {
                                context.getString(R.string.login_fail) +
                                        ", " +
                                        context.getString(R.string.fail_opt_retry)

                            }
                            else -> {
                                ex.getDescription() ?: context.getString(R.string.login_fail)
                            }
                        }
                        // For example, code "E100022" shows "[E100022] " followed by the
                        // device_banned text.
                        val message = "[" + code + "] " + desc
                        view.showMessage(message, false)

                        // Expired, unmatched or missing authorization opens the auth page with the
                        // message. A banned device keeps loading shown and adds a warning toast.
                        // Every other code, E100016 and E100407 included, only re-enables retry.
                        if (code == "E100021"
                            || code == "E100020"
                            || code == "E100403"
                            || code == "E200001"
                        ) {
                            view.openAuthPage(message)
                            ToastHelper.instance.warning(context, R.string.need_auth_code).show()
                        } else if (code == "E100022") {
                            view.showLoading()
                            ToastHelper.instance.warning(context, R.string.device_banned).show()
                        } else {
                            view.setRetryEnabled(true)
                        }
                        // Reports the SvcException's own code, so each failure state thrown above
                        // is reported once, here, with the time since startTime.
                        ReporterManager.reportWithType6(
                            context,
                            code,
                            "${(System.currentTimeMillis() - startTime)}"
                        )
                    } else {
                        var desc: String
                        // The test looks at ex.cause, not at ex. An HTTP 403 cause is shown as a
                        // region limit and reported as E100016, the same code the SvcException
                        // branch maps to that text.
                        if (ex.cause is HttpException && (ex.cause as HttpException).code() == 403) {
                            desc = context.getString(R.string.area_limited)
                            ReporterManager.reportWithType6(
                                context,
                                "E100016",
                                "${(System.currentTimeMillis() - startTime)}"
                            )
                        } else {
                            // An IOException cause reports E100086 and shows a connection failure.
                            // Any other cause, or no cause at all, reports E100087 with the
                            // unknown-error text.
                            desc = if (ex.cause != null) {
                                if (ex.cause is IOException) {
                                    ReporterManager.reportWithType6(
                                        context,
                                        "E100086",
                                        "${(System.currentTimeMillis() - startTime)}"
                                    )
                                    context.getString(R.string.fail_reason_network_connection_fail)
                                } else {
                                    ReporterManager.reportWithType6(
                                        context,
                                        "E100087",
                                        "${(System.currentTimeMillis() - startTime)}"
                                    )
                                    context.getString(R.string.fail_reason_unknown_err)
                                }
                            } else {
                                ReporterManager.reportWithType6(
                                    context,
                                    "E100087",
                                    "${(System.currentTimeMillis() - startTime)}"
                                )
                                context.getString(R.string.fail_reason_unknown_err)
                            }
                            // Only the network and unknown cases get the retry hint appended; the
                            // 403 text is shown as it is.
                            desc += (", " + context.getString(R.string.fail_opt_retry))
                        }
                        view.showMessage(desc, false)
                        // Retry is re-enabled on every failure that is not an SvcException, the
                        // 403 case included.
                        view.setRetryEnabled(true)

                    }
                })
            // Kept so onRelease can cancel a login that is still running.
            disposables.add(d)
        } else {
            // startTime is not set on this path, so the duration comes from this local start. It
            // covers only building and showing the message.
            val attemptStart = System.currentTimeMillis()
            val desc = "${context.getString(R.string.fail_reason_no_available_network)}, ${context.getString(R.string.fail_opt_check_network)}"
            view.showMessage(desc, false)
            ReporterManager.reportWithType6(
                context,
                "E100086",
                "${(System.currentTimeMillis() - attemptStart)}"
            )
        }
    }

    override fun loadAppInfo() {
        // The icon arrives through the model's stream, and its subscription is kept so onRelease
        // can dispose it.
        disposables.addAll(model.getAppIcon()
            .subscribe {
                view.setAppIcon(it)
            }
        )
        // setAccountName receives the app version name from the model.
        view.setAccountName(model.getAppVersionName())
        // The app name is the label the package manager resolves for this application.
        view.setAppName(
            context.applicationInfo
                .loadLabel(context.packageManager)
                .toString()
        )
    }

    override fun onRelease() {
        // The base release runs first; then queued handler callbacks are removed and the
        // subscriptions are disposed.
        super.onRelease()
        // Passing null removes every callback and message queued on this handler.
        handler.removeCallbacksAndMessages(null)
        disposables.dispose()
    }

    // 将登录结果与其校验得到的授权状态配对
    private object AuthResultTransformer : FlowableTransformer<AuthSession, Pair<AuthState, AuthSession>> {
        /**
         * Each emitted session becomes exactly one pair of the state from checkState and
         * that session. Emission order is kept because each inner Flowable emits a single item
         * immediately.
         */
        override fun apply(upstream: Flowable<AuthSession>): Publisher<Pair<AuthState, AuthSession>> =
            upstream.flatMap {
                var loginResult = it
                // The state comes from AuthManager.checkState for this exact session, so each pair
                // matches the session it carries.
                val authState = AuthManager.checkState(loginResult)
                Flowable.just(
                        authState to loginResult
                )
        }

    }
}
