/*
 * Fills the info screen by starting three independent subscriptions from load: device info, app
 * icon, and the product list for AuthManager.products. Only the product query drives the loading
 * indicator and has its errors reported; failures of the other two are swallowed. All three
 * subscriptions live in one composite that onRelease disposes.
 */
package com.xyz.module.auth.activation

import android.annotation.SuppressLint
import android.content.Context
import com.xyz.base.app.crash.CrashReporterHub
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.app.mvp.BasePresenter
import com.xyz.base.utils.Logger
import com.xyz.module.auth.AuthManager
import com.xyz.module.auth.contract.InfoContract
import com.xyz.module.auth.contract.LoadableContract
import com.xyz.module.auth.contract.ProductContract
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class AuthListPresenter(
    context: Context,
    view: InfoContract,
    model: ProductContract
) : BasePresenter<InfoContract, ProductContract>(context, view, model),
    LoadableContract {

    private val disposables = CompositeDisposable()

    @SuppressLint("CheckResult")
    override fun load() {
        // product
        disposables.add(model.buildDeviceInfo()
            .compose(RxHelper.defaultTransformer())
            .subscribe({ // 更新产品信息
                view.setInfo(it)
            }, EmptyErrorHandler))

        // product logo
        disposables.add(model.getAppIcon()
            .compose(RxHelper.defaultTransformer())
            .subscribe({ view.showAppIcon(it) }, EmptyErrorHandler))

        // The products array is spread into the model's vararg query.
        val products = AuthManager.products
        disposables.add(model.queryProducts(*products)
            .compose(RxHelper.defaultTransformer())
            .doOnSubscribe { view.showLoading(true) }
            .doOnError { view.showLoading(false) }
            .subscribe({ // 更新用户权限信息
                view.showProducts(it)
            }, ErrorLogger, {
                // This runs only on completion; on an error doOnError switches loading off.
                view.showLoading(false)
            }))
    }

    override fun onRelease() {
        super.onRelease()
        // Cancels any of the three loads that are still running.
        disposables.dispose()
    }

    /**
     * Passing this consumer counts errors as handled, so a failed info or icon load leaves the
     * view unchanged and reports nothing.
     */
    private object EmptyErrorHandler: Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }
    }

    /**
     * Reports the error and logs its message, or an empty string when the message is null.
     */
    private object ErrorLogger: Consumer<Throwable> {
        override fun accept(t: Throwable) {
            CrashReporterHub.report(t)
            Logger.error(t.message ?: "")
        }
    }
}
