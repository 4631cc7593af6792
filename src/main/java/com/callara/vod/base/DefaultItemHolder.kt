/*
 * List item holder that pairs each item view with a focus presenter built from a channel VOD model
 * and the holder's context. It implements FocusListView with an empty showFocusList, so delivered
 * focus lists are ignored unless a subclass overrides it.
 */
package com.callara.vod.base

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.callara.vod.contract.album.FocusListView
import com.callara.vod.contract.album.FocusView
import com.callara.vod.entity.FocusX
import com.callara.vod.presenter.ChannelFocusPresenter
import com.callara.vod.repository.ChannelVodModel
import com.xyz.base.app.mvp.MvpViewHolder

abstract class DefaultItemHolder<DATA> : MvpViewHolder<DATA, FocusView>, FocusListView {

    constructor(parent: ViewGroup, @LayoutRes layoutId: Int) : super(parent, layoutId)

    constructor(itemView: View) : super(itemView)

    override fun createPresenter(): FocusView {
        val model = ChannelVodModel(context)
        return ChannelFocusPresenter(context, this, model)
    }

    override fun showFocusList(focusXES: List<FocusX>) {

    }

}
