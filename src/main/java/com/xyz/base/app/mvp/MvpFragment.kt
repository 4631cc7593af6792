/*
 * Base fragment keeping presenters in a SparseArray keyed by the current view's hash, or the
 * fragment's own hash when there is no view, so a new view gets a fresh presenter. getPresenter
 * creates and stores one on a miss and then drops every other key; onDestroyView releases them
 * before calling onViewDestroyed.
 */
package com.xyz.base.app.mvp

import android.util.SparseArray
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * 基类Fragment，泛型参数PRESENTER需要实现{@link Presenter}
 */
abstract class MvpFragment<PRESENTER : Presenter>(@LayoutRes contentLayoutId: Int) :
    Fragment(contentLayoutId), MvpView {

    private val presenters by lazy { SparseArray<PRESENTER>() }

    abstract fun createPresenter(): PRESENTER

    abstract fun onViewDestroyed()

    override fun showLoading(loading: Boolean, message: CharSequence?) {

    }

    override fun showError(error: Throwable, callback: (() -> Unit)?) {

    }

    //以View的hashCode作为key，View为空时使用Fragment的hashCode
    private fun viewKey() = view?.hashCode() ?: hashCode()

    /**
     * Releases and removes every presenter whose key is not the current view's hash, or the
     * fragment's hash without a view.
     */
    private fun removeStalePresenters() {
        // Iterates backwards so that removeAt does not shift entries not yet visited.
        for (i in presenters.size() - 1 downTo 0) {
            if (presenters.keyAt(i) != viewKey()) {
                presenters.valueAt(i)?.release()
                presenters.removeAt(i)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // getPresenter first creates a presenter if none is stored for this key, so release always
        // has a target.
        getPresenter().release()
        presenters.remove(viewKey())
        removeStalePresenters()

        onViewDestroyed()
    }

    fun getPresenter(): PRESENTER {
        return presenters.get(viewKey()) ?: createPresenter().also {
            presenters.put(viewKey(), it)
            removeStalePresenters()
        }
    }
}
