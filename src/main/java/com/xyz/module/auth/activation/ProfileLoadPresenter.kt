/*
 * Loads device and account details into a view. Three model streams are zipped into one string
 * array, the location is fetched separately, and the stored account is shown synchronously. Both
 * subscriptions share a CompositeDisposable that onRelease disposes.
 */
package com.xyz.module.auth.activation

import android.content.Context
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.app.mvp.BasePresenter
import com.xyz.module.auth.contract.AccountContract
import com.xyz.module.auth.contract.LoaderContract
import com.xyz.module.auth.contract.NavigationContract
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function

class ProfileLoadPresenter(context: Context,
                           view: NavigationContract.InfoScreenView,
                           model : AccountContract.AccountInfoView)
    : BasePresenter<NavigationContract.InfoScreenView, AccountContract.AccountInfoView>(context, view, model),
        LoaderContract.LoaderStateView {

    private val disposables by lazy { CompositeDisposable() }

    override fun load() {
        // Zip waits for one item from each source and turns each value into its toString. With
        // delayError true and prefetch 4, an error from one source is reported only after the
        // others finish.
        val info = Flowable.zipArray(Function<Array<Any>, Array<String>> {
            arr -> arr.map(Any::toString).toTypedArray()
        }, true, 4, model.getDeviceModel(), model.getUdid(), model.getPackageSignature())
            .compose(RxHelper.defaultTransformer())
            .subscribe(
                {
                    // The indexes follow argument order: device model, UDID, package signature.
                    view.showProduct(it[0])
                    view.showPasswordError(it[1])
                    view.showMessage(it[2])
                }, {
                    view.showError(it)
                }
            )

        disposables.add(info)

        val location = model.getLocation().compose(RxHelper.defaultTransformer()).subscribe({
            view.showAccountInfo(it)
        }, {
            view.showError(it)
        })

        disposables.add(location)
        // This runs at once on the calling thread, so it can show before either async result
        // arrives.
        view.showLoginResult(model.loadAccount())
    }

    override fun onRelease() {
        disposables.dispose()
    }
}
