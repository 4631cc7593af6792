/*
 * Base service whose presenter is created lazily by the subclass and released in onDestroy; the
 * view callbacks do nothing by default.
 */
package com.xyz.base.app.mvp

import android.app.Service

abstract class MvpService<PRESENTER : Presenter> : Service(), MvpView {

    val presenter: PRESENTER by lazy { createPresenter() }

    abstract fun createPresenter(): PRESENTER

    override fun onDestroy() {
        super.onDestroy()
        presenter.release()
    }

    override fun showError(error: Throwable, callback: (() -> Unit)?) {

    }

    override fun showLoading(loading: Boolean, message: CharSequence?) {

    }
}
