package com.xyz.base.app.mvp

/**
 * The base classes leave both methods empty; subclasses supply real UI.
 */
interface MvpView {

    fun showLoading(loading: Boolean, message: CharSequence? = null)

    fun showError(error: Throwable, callback: (() -> Unit)? = null)
}
