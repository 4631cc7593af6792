/*
 * Submits an authorization code: it checks the network and a lockout timer, sends the code through
 * the model, and reports each outcome with a toast while switching the view's loading and guide
 * state. The lockout comes from a lazily created failure tracker. A success resets it, and only
 * one specific server error code adds to it. Each verification subscription is kept in a composite
 * so that onRelease can cancel any that are still running.
 */
package com.xyz.module.auth.activation

import android.content.Context
import android.text.TextUtils
import com.xyz.base.app.crash.CrashReporterHub
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.app.mvp.BasePresenter
import com.xyz.base.service.security.SvcException
import com.xyz.base.utils.Logger
import com.xyz.base.utils.NetworkUtils
import com.xyz.module.auth.R
import com.xyz.module.auth.contract.AccountContract
import com.xyz.module.auth.contract.LoaderContract
import com.xyz.module.auth.contract.NavigationContract
import com.xyz.module.support.toast.ToastHelper
import io.reactivex.disposables.CompositeDisposable
import com.xyz.module.auth.AuthManager
import sdk.platform.auth.client.api.AuthSdk
import java.io.IOException
import java.util.concurrent.TimeUnit

class AuthCodePresenter(
    context: Context, view: NavigationContract.StbGuideScreenView,
    model: AccountContract.AccountPasswordView
) : BasePresenter<NavigationContract.StbGuideScreenView, AccountContract.AccountPasswordView>(
    context,
    view,
    model
), LoaderContract.LoaderErrorView {

    /**
     * Holds every verification subscription so onRelease can dispose them together; once disposed,
     * anything added later is disposed immediately.
     */
    private val disposables = CompositeDisposable()

    // Bad codes lock the page under the same "auth" count as the STB activation.
    private val failures by lazy { AuthFailureTracker(context, "auth") }

    override fun submitAuthCode(authCode: String) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Empty codes are dropped silently, but only after the network check, so with no
            // network the user still sees the network toast.
            if (TextUtils.isEmpty(authCode)) return
            // The remaining lock time is read as milliseconds; any positive value blocks the
            // request before the model is called.
            val remaining = failures.getRemainingLock()
            if (remaining > 0) {
                // Minutes are truncated and then incremented: 90000 ms gives 1 and shows 2, and
                // even 1 ms shows 1. The result replaces the "2699" token in the string.
                ToastHelper.GLOBAL.warning(context, context.getString(R.string.can_opt_after_x_min)
                    .replace("2699", TimeUnit.MILLISECONDS.toMinutes(remaining).inc().toString())).show()
                return
            }
            disposables.add(model.verifyAuthCode(authCode)
                .compose(RxHelper.defaultTransformer())
                .doOnSubscribe {
                    // Loading is shown and the guide hidden at subscription time, before the
                    // request runs.
                    view.showLoading(true)
                    view.setGuideVisible(false)
                }.subscribe({ r ->
                    view.setRetryVisible(r)
                    // The retry view's visibility follows the result. On success, the failure
                    // count is cleared and every product in AuthManager.products is refreshed
                    // through the SDK.
                    if (r) {
                        failures.reset()
                        ToastHelper.GLOBAL.success(context, R.string.auth_success).show()
                        AuthManager.products.forEach { AuthSdk.refreshAuth(it) }
                        view.hideLoading()
                    } else {
                        ToastHelper.GLOBAL.warning(context, R.string.auth_code_not_available).show()
                        view.showLoading()
                    }

                }, { throwable ->
                    CrashReporterHub.report(throwable)
                    // Service errors pick a message by their code; any code not listed keeps the
                    // generic "not available" text.
                    if (throwable is SvcException) {
                        var usageString = context.resources.getString(R.string.auth_code_not_available)
                        // Only E100804 counts toward the lockout; the other listed codes change
                        // the message without recording a failure.
                        when ((throwable as SvcException).code) {
                            "E100008" -> usageString = context.getString(R.string.unavailable_acode)
                            "E100018" -> usageString = context.getString(R.string.unavailable_acode)
                            "E100804" -> { usageString = context.getString(R.string.illegal_acode); failures.recordFailure() }
                            "E100805" -> usageString = context.getString(R.string.used_acode)
                        }
                        ToastHelper.GLOBAL.error(context, usageString, 1).show()
                        Logger.warn(
                            "授权失败， code["
                                    + (throwable as SvcException).code
                                    + "], message["
                                    + (throwable as SvcException).getDescription() + "]"
                        )
                        view.showLoading()
                    } else {
                        // A network failure is detected from the wrapped cause, not the throwable
                        // itself, so a bare IOException falls through to the unknown-error text.
                        val reason = if (throwable.cause is IOException) {
                            context.getString(R.string.fail_reason_network_connection_fail)
                        } else {
                            context.getString(R.string.fail_reason_unknown_err)
                        }
                        val action = context.getString(R.string.fail_opt_retry)
                        ToastHelper.GLOBAL.info(
                            context,
                            String.format("%s, %s", reason, action)
                        ).show()
                    }
                    // Both error branches end here, turning loading off and bringing the guide
                    // back.
                    view.showLoading(false)
                    view.setGuideVisible(true)
                }, {
                    view.showLoading(false)
                    view.setGuideVisible(true)
                })
            )
        } else {
            // Without a network nothing is subscribed, and neither the lock check nor the
            // empty-code check runs.
            val reason = context.getString(R.string.fail_reason_no_available_network)
            val action = context.getString(R.string.fail_opt_check_network)
            ToastHelper.GLOBAL.info(
                context, String.format("%s, %s", reason, action)
            ).show()
        }
    }

    override fun onRelease() {
        super.onRelease()
        // Runs after the base release; disposing cancels any verification still in flight, so its
        // callbacks no longer reach the view.
        disposables.dispose()
    }
}
