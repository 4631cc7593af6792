package com.xyz.base.app.mvp

/**
 * The base classes leave both methods empty; subclasses supply real UI.
 */
interface MvpView {

    fun showLoading(loading: Boolean, message: CharSequence? = null)

    fun showError(error: Throwable, callback: (() -> Unit)? = null)

    // The screens' own loading overlay; the presenters call it under this name.
    fun showLoading2(loading: Boolean, message: CharSequence? = null) = showLoading(loading, message)

    fun showErrorWithRetry(error: Throwable, retry: () -> Unit) = showError(error, retry)
}
