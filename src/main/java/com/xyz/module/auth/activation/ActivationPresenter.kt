/*
 * Handles an entered activation code in a fixed order. The input is cleaned, rejected if empty,
 * and held back while AuthFailureTracker reports a lock; otherwise it goes to the model's
 * registerStb call unless an account already exists. Success saves and shows the account and
 * resets the failure tracker. A service error becomes a toast chosen by its error code, and only
 * one code counts toward the lock. Subscriptions collect in one CompositeDisposable that onRelease
 * disposes.
 */
package com.xyz.module.auth.activation

import android.content.Context
import android.widget.Toast
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.app.mvp.BasePresenter
import com.xyz.base.service.security.SvcException
import com.xyz.base.utils.Logger
import com.xyz.module.auth.R
import com.xyz.module.auth.contract.AccountContract
import com.xyz.module.auth.contract.LoaderContract
import com.xyz.module.auth.contract.NavigationContract
import com.xyz.module.support.toast.ToastHelper
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class ActivationPresenter(context: Context,
                          viewStb: NavigationContract.StbScreenView,
                          modelStb : AccountContract.AccountDetailView)
    : BasePresenter<NavigationContract.StbScreenView, AccountContract.AccountDetailView>(context, viewStb, modelStb),
        LoaderContract.LoaderResultView {

    /**
     * Holds every registration subscription so onRelease can cancel them together; once it is
     * disposed, any later add is disposed at once.
     */
    private val disposables by lazy { CompositeDisposable() }

    /**
     * The failure tracker is built with the "auth" name on first use, which is the lock check in
     * onActivationRequest.
     */
    private val prefs by lazy { AuthFailureTracker(context, "auth") }

    override fun onActivationRequest(authCode: String) {
        val code = authCode.stripNonAlphanumeric()
        if(code.isEmpty()) {
            ToastHelper.makeText(context, R.string.input_activation_code).show()
            return
        }
        // The remaining lock is read as milliseconds and rounded up a minute for display: 90000 ms
        // gives toMinutes 1, then inc gives 2.
        val remaining = prefs.getRemainingLock()
        if(remaining > 0) {
            // "2699" is the placeholder for the remaining minutes in the resource text
            val txt = context.getString(R.string.can_opt_after_x_min).
                replace("2699", TimeUnit.MILLISECONDS.toMinutes(remaining).inc().toString())
            Logger.debug("Opt tip >>> $txt")
            ToastHelper.makeText(context, txt).show()
            return
        }
        // An existing account leads to showRetry instead of a second registration.
        if(model.hasAccount()) {
            view.showRetry()
        } else {
            submitActivationCode(code)
        }
    }

    override fun submitActivationCode(authCode: String) {
        disposables.add(model.registerStb(authCode)
                .compose(RxHelper.defaultTransformer())
                .doOnSubscribe {view.showStbError(authCode); view.showLoading(true) }
                .doFinally { view.showLoading(false)}
                .subscribe({
                    model.saveAccount(it)
                    view.showStbAccount(it)
                    prefs.reset()
                }, {
                    // SvcException codes not listed keep registration_fail, and only E100804 also
                    // records a failure toward the lock.
                    if(it is SvcException) {
                        var errorId = R.string.registration_fail
                        val err = "[${it.code}]"
                        when(it.code) {
                            "E100804" -> {errorId = R.string.illegal_acode; prefs.recordFailure() }
                            "E100805" -> errorId = R.string.used_acode
                            "E100806" -> errorId = R.string.trial_code_cannot_use_any_more
                            "E100018", "E100008" -> {errorId = R.string.unavailable_acode}
                        }
                        ToastHelper.makeText(context, err + context.getString(errorId), Toast.LENGTH_LONG).show()
                        view.showLoading()
                        view.hideLoading()
                    } else {
                        view.showError(it)
                    }
                })
        )
    }

    override fun onRelease() {
        disposables.dispose()
    }
}
