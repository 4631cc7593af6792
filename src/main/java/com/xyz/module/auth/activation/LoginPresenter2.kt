/*
 * Drives the login screen: it checks that an account exists, loads an authorization session from
 * the model, classifies it with AuthManager.checkState and turns each outcome into view updates
 * plus a timed report. login() is the entry point and either opens the auth page or calls
 * performLogin. performLogin builds one Rx chain whose success path stores the session and
 * broadcasts a change, while every non-OK state is thrown so that a single error handler maps
 * codes to messages and follow-up actions. All branches share startTime, so each report carries
 * the milliseconds since the attempt began, and onRelease clears the subscriptions gathered in
 * disposables.
 */
package com.xyz.module.auth.activation

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.xyz.base.app.crash.CrashReporterHub
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.app.mvp.BasePresenter
import com.xyz.base.reporter.manager.ReporterManager
import com.xyz.base.service.security.SvcException
import com.xyz.base.utils.Logger
import com.xyz.base.utils.NetworkUtils
import com.xyz.base.utils.TextUtils2.isNull
import com.xyz.module.auth.AuthManager
import com.xyz.module.auth.R
import com.xyz.module.auth.account.AccountManager
import com.xyz.module.auth.contract.AccountDetailContract
import com.xyz.module.auth.contract.OpenAuthContract
import com.xyz.module.auth.contract.ResultContract
import com.xyz.module.auth.model.AuthSession
import com.xyz.module.auth.model.AuthState
import com.xyz.module.support.toast.ToastHelper
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Publisher
import retrofit2.HttpException
import java.io.IOException

class LoginPresenter2(
    context: Context, view: OpenAuthContract.AuthPageRouterView,
    model: AccountDetailContract
) : BasePresenter<OpenAuthContract.AuthPageRouterView, AccountDetailContract>(context, view, model), ResultContract {
    /**
     * Set at the start of each attempt; every reportWithType6 call sends the current time minus
     * this value as a string, so a failure 850 ms after the start is reported as "850".
     */
    private var startTime: Long = 0
    private val handler = Handler()
    /**
     * Collects the login and icon subscriptions; each login() that reaches the network adds one
     * more, and onRelease clears them together.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    init {
        // Runs during construction, so AccountManager is initialized before login() calls
        // AccountManager.getAccount().
        AccountManager.init(context)
    }

    private fun performLogin() {
        // With no network, no request is made and the else branch reports "E100086", the same code
        // later used for IO failures.
        if (NetworkUtils.isNetworkAvailable(context)) {
            startTime = System.currentTimeMillis()
            // LoginTransformer comes first, so the subscriber receives (state, session) pairs
            // instead of bare sessions; the scheduler and default transformers are applied after
            // it.
            val disposable: Disposable = model.loadAuthSession()
                .compose<Pair<AuthState, AuthSession>>(LoginTransformer)
                .compose<Pair<AuthState, AuthSession>>(RxHelper.schedulerTransform(Schedulers.io(), AndroidSchedulers.mainThread()))
                .compose<Pair<AuthState, AuthSession>>(RxHelper.defaultTransformer<Pair<AuthState, AuthSession>>())
                .doOnSubscribe { view.showMessage(context.getString(R.string.getting_authorization_information), true) }
                .subscribe({ (state, authSession) ->
                    when (state) {
                        AuthState.OK-> {
                            // The session is stored before the broadcast so that receivers
                            // reacting to the login change can read AuthManager.loginResult.
                            AuthManager.loginResult = authSession
                            view.setSuccess(true)
                            view.hideLoading()
                            view.showMessage(context.getString(R.string.successful), false)
                            LocalBroadcastManager.getInstance(context)
                                .sendBroadcast(Intent("com.xyz.module.auth.START_CHECK_LOGIN_CHANGE"))
                        }
                        // In RxJava 2, an exception thrown inside the onNext lambda cancels the
                        // subscription and is passed to the error lambda below. Each non-OK state
                        // therefore ends up in the SvcException branch, carrying state.stateCode
                        // as its code.
                        AuthState.EXPIRED ->{
                            throw SvcException(state.stateCode, context.getString(R.string.authorization_has_expired));
                        }
                        AuthState.NOT_MATCH->{
                            throw SvcException(state.stateCode, context.getString(R.string.auth_info_not_match));
                        }
                        AuthState.TB_AU_NET_ERR->{
                            throw SvcException(state.stateCode, context.getString(R.string.tb_au_network_err));
                        }
                        AuthState.TB_AU_SERVER_ERR->{
                            throw SvcException(state.stateCode, context.getString(R.string.tb_au_server_err));
                        }
                        AuthState.TB_USER_PW_ERR->{
                            throw SvcException(state.stateCode, context.getString(R.string.tb_au_fail_invaild_pw));
                        }
                        AuthState.TB_LOGIN_REPEAT->{
                            throw SvcException(state.stateCode, context.getString(R.string.tb_repeat_login));
                        }
                        AuthState.TB_USER_BAN->{
                            throw SvcException(state.stateCode, context.getString(R.string.tb_user_banned));
                        }
                        AuthState.UNKNOWN_STATE_ERR->{
                            throw SvcException(state.stateCode, context.getString(R.string.fail_reason_unknown_err));
                        }
                    }
                    // Only reached for AuthState.OK, because every other branch throws first.
                    ReporterManager.reportWithType6(
                        context,
                        state.stateCode,
                        (System.currentTimeMillis() - startTime).toString()
                        )
                },
            { t ->
                var t = t
                t.printStackTrace()
                // Only the first of the combined exceptions is reported and classified; the others
                // are dropped.
                if (t is CompositeException) {
                    t = t.exceptions.first()
                }
                CrashReporterHub.report(t)
                when (t) {
                    is SvcException->{
                        var failReason = context.getString(R.string.login_fail)
                        var needReInstall = false
                        var needReReg = false
                        val reason: String?
                        when (t.code) {
                            "E100003" -> {
                                failReason = context.getString(R.string.login_fail) + ", " + context.getString(R.string.sn_can_not_empty)
                                reason = failReason
                            }
                            "E100014" -> {
                                failReason = context.getString(R.string.login_fail) + ", " + context.getString(R.string.fail_opt_retry)
                                reason = failReason
                            }
                            "E100023" -> reason = context.getString(R.string.login_fail)
                            "E100016" -> reason = context.getString(R.string.area_limited)
                            "E100020", "E100403" -> {
                                reason = context.getString(R.string.authorization_has_expired)
                                failReason = context.getString(R.string.account_expired_and_re_register)
                                needReReg = true
                            }
                            "E100021" -> {
                                reason = context.getString(R.string.not_authorized_for_use)
                                failReason = context.getString(R.string.account_mirgated_and_re_mirgate)
                                needReReg = true
                            }
                            "E100022" -> {
                                reason = context.getString(R.string.device_banned)
                                needReInstall = true
                            }
                            "E200001" -> {
                                reason = context.getString(R.string.auth_info_not_match)
                                needReReg = true
                            }
                            "E100407" -> reason = context.getString(R.string.service_not_available)
                            else -> reason = t.getDescription() ?: context.getString(R.string.login_fail)
                        }
                        val msg = "[" + t.code + "] " + reason
                        view.showMessage(msg, false)
                        // needReReg is checked before needReInstall; no single code sets both. The
                        // retry button is shown only when neither flag is set.
                        if (needReReg) {
                            view.openAuthPage()
                            ToastHelper.makeText(context, failReason, Toast.LENGTH_LONG).show()
                        } else if (needReInstall) {
                            view.showLoading()
                            ToastHelper.makeTextRes(context, R.string.device_banned).show()
                        } else {
                            view.setRetryVisible(true)
                        }
                        ReporterManager.reportWithType6(
                            context,
                            t.code,
                            (System.currentTimeMillis() - startTime).toString()
                            )
                    }
                    else->{
                        // Only the cause of a non-SvcException error is inspected, not the error
                        // itself. A 403 HttpException cause is reported under "E100016", the same
                        // code that the SvcException branch maps to area_limited.
                        val cause = t.cause
                        var failReason: String? = null
                        if (cause is HttpException && cause.code() == 403) {
                            failReason = context.getString(R.string.area_limited)
                            ReporterManager.reportWithType6(
                                context,
                                "E100016",
                                (System.currentTimeMillis() - startTime).toString()
                                )
                        } else if (cause != null) {
                            failReason = if (cause is IOException) {
                                ReporterManager.reportWithType6(
                                    context,
                                    "E100086",
                                    (System.currentTimeMillis() - startTime).toString()
                                    )
                                context.getString(R.string.fail_reason_network_connection_fail)
                            } else {
                                ReporterManager.reportWithType6(
                                    context,
                                    "E100087",
                                    (System.currentTimeMillis() - startTime).toString()
                                    )
                                context.getString(R.string.fail_reason_unknown_err)
                            }
                            // For an IOException cause, the result reads as the
                            // network-connection-fail text followed by ", " and the retry text.
                            failReason += ", " + context.getString(R.string.fail_opt_retry)
                        } else {
                            ReporterManager.reportWithType6(
                                context,
                                "E100087",
                                (System.currentTimeMillis() - startTime).toString()
                                )
                            failReason = context.getString(R.string.fail_reason_unknown_err)
                            failReason += ", " + context.getString(R.string.fail_opt_retry)
                        }
                        view.showMessage(failReason, false)
                        view.setRetryVisible(true)
                    }
                }
            })
            disposables.add(disposable)
        } else {
            startTime = System.currentTimeMillis()
            val reason = context.getString(R.string.fail_reason_no_available_network)
            val msg = String.format("%s, %s", reason, context.getString(R.string.fail_opt_check_network))
            view.showMessage(msg, false)
            ReporterManager.reportWithType6(
                context,
                "E100086",
                (System.currentTimeMillis() - startTime).toString()
                )
        }
    }

    /**
     * Routes to the auth page when AccountManager.getAccount().isNull() is true, and otherwise
     * starts the networked attempt.
     */
    public override fun login() {
        val now = System.currentTimeMillis()
        if (AccountManager.getAccount().isNull()) {
            ToastHelper.makeTextRes(context, R.string.device_need_to_sign_in).show()
            view.openAuthPage()
        } else {
            performLogin()
        }
        // Measures only the time spent inside this call; the login result arrives later through
        // the subscriber callbacks.
        Logger.log("Login >>> " + (System.currentTimeMillis() - now) + "ms")
    }

    public override fun loadAppInfo() {
        // The icon arrives through a subscription that is tracked in disposables. The version name
        // and the label from the package manager are set at once.
        val disposable = model.getAppIcon().subscribe({ drawable -> view.setAppIcon(drawable) })
        disposables.add(disposable)
        view.setAppBanner(model.getAppVersionName())
        view.setAppName(context.applicationInfo.loadLabel(context.packageManager).toString())
    }

    public override fun onRelease() {
        super.onRelease()
        handler.removeCallbacksAndMessages(null)
        // Runs after super.onRelease(). clear() disposes a pending login or icon load so that its
        // callbacks no longer reach the view, and it leaves the composite usable for later
        // additions.
        disposables.clear()
    }

    /**
     * Pairs each session with the state computed by AuthManager.checkState, so the
     * subscriber can branch on the state and still keep the session.
     */
    object LoginTransformer : FlowableTransformer<AuthSession, Pair<AuthState, AuthSession>> {
        override fun apply(upstream: Flowable<AuthSession>): Publisher<Pair<AuthState, AuthSession>> {
            return upstream
                .flatMap<Pair<AuthState, AuthSession>>(LoginResultMapper)
        }

        /**
         * A single stateless instance that every application of LoginTransformer shares.
         */
        object LoginResultMapper : Function<AuthSession, Publisher<Pair<AuthState, AuthSession>>> {
            override
            @Throws(Exception::class)
            fun apply(loginResult: AuthSession): Publisher<Pair<AuthState, AuthSession>> {
                // Emits exactly one pair per session. An exception thrown by checkState
                // becomes an error on the stream.
                return Flowable.just<Pair<AuthState, AuthSession>>(AuthManager.checkState(loginResult) to loginResult)
            }
        }
    }
}
