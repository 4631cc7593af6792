/*
 * Drives a credential login screen. load fills the view with a stored account. login checks the
 * input and a failure lockout before submitLogin sends the credentials through the model. A
 * successful login saves the profile, restarts the app and resets the failure tracker, while error
 * E100601 records a failure that later login calls read back as a lock. The AccountManager account
 * id is set only while a request runs, and each subscription joins disposables so onRelease can
 * cancel it.
 */
package com.xyz.module.auth.activation

import android.content.Context
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.app.mvp.BasePresenter
import com.xyz.base.service.security.SvcException
import com.xyz.base.service.security.SvcSecManager
import com.xyz.base.utils.AppUtils2
import com.xyz.base.utils.Logger
import com.xyz.module.auth.R
import com.xyz.module.auth.account.AccountManager
import com.xyz.module.auth.contract.AccountContract.AccountSettingsView
import com.xyz.module.auth.contract.LoaderContract.LoaderTaskView
import com.xyz.module.auth.contract.NavigationContract.ActivationScreenView
import com.xyz.module.auth.model.StbCredentials
import com.xyz.module.support.toast.ToastHelper
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class MigratePresenter(
    context: Context,
    view: ActivationScreenView,
    model: AccountSettingsView
) :
    BasePresenter<ActivationScreenView, AccountSettingsView>(context, view, model),
    LoaderTaskView {

    private val store: AuthFailureTracker by lazy { AuthFailureTracker(context, "restore") }

    override fun load() {
        // loadAccount may yield null, in which case the view is left untouched.
        model.loadAccount()?.apply {
            view.showCredentials(this)
        }
    }

    override fun login(username: String, password: String) {
        if (username.isEmpty()) {
            ToastHelper.instance.info(context, R.string.input_account).show()
            return
        }
        if (password.isEmpty()) {
            ToastHelper.instance.info(context, R.string.input_pwd).show()
            return
        }
        // This check runs after both emptiness checks, so an empty field is reported even while
        // locked. The remaining time is shown in whole minutes plus one: 90,000 ms gives toMinutes
        // 1, shown as 2, so a partial minute never shows as zero.
        var duration = store.getRemainingLock()
        if (duration > 0) {
            // 提示剩余锁定时间
            var msg = context.getString(R.string.can_opt_after_x_min)
            msg = msg.replace(
                "2699",
                (TimeUnit.MILLISECONDS.toMinutes(duration) + 1).toString()
            )
            Logger.warn("Opt tip >>> $msg")
            ToastHelper.instance.info(context, msg).show()
            return
        }
        submitLogin(username.stripNonAlphanumeric(), password.stripNonAlphanumeric())
    }

    private fun submitLogin(account: String, pwd: String) {
        // The cutoff is strictly greater than 6: "123456" goes into the second argument of
        // StbCredentials.create, "1234567" into the third.
        val credentials = when {
            pwd.length > 6 -> {
                StbCredentials.create(account, "", pwd, "")
            }
            else -> {
                // 如果小于等于6位，当作Access code
                StbCredentials.create(account, pwd, "", "")
            }
        }
        // 设置当前操作账号
        AccountManager.setAccountId(account)
        // The account id set just above stays set until doFinally, which RxJava runs after
        // success, error or disposal alike, so the id and the loading dialog are released on every
        // outcome.
        val subscribe = model.loginAccount(credentials)
            .compose(RxHelper.defaultTransformer())
            .doOnSubscribe {
                SvcSecManager.init(context)
                // 显示加载中对话框
                view.showLoading(true)
            }
            .doFinally {
                // 释放当前操作账号
                AccountManager.setAccountId(null)
                // 隐藏加载中对话框
                view.showLoading(false)
            }
            .subscribe({ profile ->
                // 存储账号信息
                model.saveAccount(profile)
                // 重启应用程序
                AppUtils2.restartApp(context)
                ToastHelper.instance.makeText(context, R.string.migrate_success, 1).show()
                // 重置鉴权失败记录
                store.reset()
            }, {
                // Codes not listed below show a toast with the code in brackets; errors that are
                // not SvcException go to the view's showError instead.
                if (it is SvcException) { // 请求失败的错误码
                    view.showLoading()
                    view.hideLoading()
                    when (it.code) {
                        "E100606" -> {
                            // The description is read as a Long; if it is absent or not numeric,
                            // the current time is passed instead.
                            view.showCountdown(it.getDescription()?.toLongOrNull() ?: System.currentTimeMillis())
                        }
                        "E100601" -> {
                            // Feeds the same tracker whose getRemainingLock blocks later login
                            // calls.
                            store.recordFailure()
                            ToastHelper.instance.error(context, R.string.account_or_pwd_err).show()
                        }
                        else -> {
                            ToastHelper.instance.error(
                                context,
                                "[${it.code}] ${context.getString(R.string.input_err)}"
                            ).show()
                        }
                    }
                } else { // 未知错误
                    view.showError(it)
                }
            })
        // Adding to an already disposed CompositeDisposable disposes the new subscription at once,
        // so a login submitted after onRelease is cancelled.
        disposables.add(subscribe)
    }

    private val disposables by lazy { CompositeDisposable() }

    override fun onRelease() {
        disposables.dispose()
    }
}
