/*
 * Gives presenters one shared CompositeDisposable that collects their Rx subscriptions and is
 * disposed on release.
 */
package com.callara.vod.presenter

import android.content.Context
import com.xyz.base.app.mvp.BasePresenter
import com.xyz.base.app.mvp.Model
import com.xyz.base.app.mvp.MvpView
import io.reactivex.disposables.CompositeDisposable

abstract class DisposablePresenter<VIEW : MvpView, MODEL : Model>(context: Context, view: VIEW, model: MODEL) :
    BasePresenter<VIEW, MODEL>(context, view, model) {

    private var disposables: CompositeDisposable? = null

    override fun onRelease() {
        super.onRelease()
        // The reference is nulled because a disposed CompositeDisposable disposes anything added
        // to it right away. Later subscriptions therefore need the new container that
        // getDisposables builds.
        disposables?.dispose()
        disposables = null
    }

    // Created lazily, also again after a release
    protected fun getDisposables(): CompositeDisposable {
        var disposables = this.disposables
        if (disposables == null) {
            disposables = CompositeDisposable()
            this.disposables = disposables
        }
        return disposables
    }
}
