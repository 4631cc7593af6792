/*
 * Base list item holder that creates its presenter on the first getPresenter call. It releases and
 * forgets the presenter when the holder is detached or recycled, so the next use builds a fresh
 * one.
 */
package com.xyz.base.app.mvp

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.xyz.base.app.adapter.ItemViewHolder

abstract class MvpViewHolder<DATA, PRESENTER : Presenter>(itemView: View) :
    ItemViewHolder<DATA>(itemView), MvpView {

    private var presenter: PRESENTER? = null

    /**
     * Inflates the item layout against the parent for its layout params without attaching it,
     * leaving that to the list.
     */
    constructor(parent: ViewGroup, @LayoutRes contentLayoutId: Int) : this(
        LayoutInflater.from(parent.context).inflate(contentLayoutId, parent, false)
    )

    abstract fun createPresenter(): PRESENTER

    override fun showLoading(loading: Boolean, message: CharSequence?) {
    }

    override fun showError(error: Throwable, callback: (() -> Unit)?) {
    }

    private fun releasePresenter() {
        presenter?.release()
        presenter = null
    }

    override fun onDetached() {
        super.onDetached()
        releasePresenter()
    }

    override fun onRecycled() {
        super.onRecycled()
        releasePresenter()
    }

    fun getPresenter(): PRESENTER = presenter ?: createPresenter().also {
        presenter = it
    }
}
