/*
 * Shows one column's channels in a leanback vertical grid and picks a row layout for each channel.
 * When the delayed task runs, the column stored in the arguments under "column" goes to the
 * presenter. The presenter answers through showIndicators, which replaces the grid's adapter with
 * one built from the channel list. initView sets up the grid's back key, spacing, focus scrolling
 * and a scroll reminder whose subscription is kept in compositeDisposable.
 */
package com.callara.vod.ui.fragment

import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView
import android.annotation.SuppressLint
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.leanback.widget.BaseGridView
import com.callara.vod.contract.ChannelIndicatorView
import com.callara.vod.contract.IndicatorView
import com.callara.vod.entity.Indicator
import com.callara.vod.presenter.ChannelizePresenter
import com.callara.vod.repository.VodRepository
import com.callara.vod.ui.holder.FocusItemHolder
import com.callara.vod.ui.holder.HorizontalAlbumListChannelHolder
import com.callara.vod.ui.holder.VerticalAlbumListChannelHolder
import com.callara.vod.view.TvVerticalGridView
import com.callara.vodlib.R
import com.xyz.base.app.adapter.ItemViewHolder
import com.xyz.base.app.adapter.StateRecyclerAdapter
import com.xyz.module.support.toast.ToastHelper
import com.xyz.module.vod.album.Channel
import com.xyz.module.vod.album.Column
import java.util.concurrent.TimeUnit

class ColumnContentFragment : ColumnPasswordFragment<IndicatorView>(R.layout.fragment_column_content),
    ChannelIndicatorView {

    override fun createPresenter(): IndicatorView {
        return ChannelizePresenter(context!!,
            this, VodRepository(activity!!)
        )
    }

    /**
     * Looked up again on every access through view!!, so it can only be read while the fragment's
     * view exists.
     */
    private val mTvgvContentList
        get() = view!!.findViewById<TvVerticalGridView>(R.id.tvgv_content_List)

    @SuppressLint("RestrictedApi")
    override fun initView(contentView: View) {

        mTvgvContentList.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Returning false leaves the key unconsumed, so normal back handling still runs
                // after the selection moves to the first item.
                mTvgvContentList.selectedPosition = 0
            }
            false
        }
        mTvgvContentList.setItemSpacing(resources.getDimensionPixelSize(R.dimen.px12))
        mTvgvContentList.focusScrollStrategy = BaseGridView.FOCUS_SCROLL_ALIGNED
        // Captured by the subscriber and never reset, so the toast shows at most once per initView
        // call.
        var hasRemindA = false

        // Remind once, after scrolling up, that back returns to the top
        val topHit = RxRecyclerView.scrollEvents(mTvgvContentList)
            .filter { it.dy() < 0 }
            .throttleFirst(5, TimeUnit.SECONDS)
            .subscribe {
                // Only upward scrolls (negative dy) get through, and throttleFirst passes at most
                // one of them every five seconds.
                if (!hasRemindA) {
                    ToastHelper.info(context!!, R.string.press_back_to_top, Toast.LENGTH_SHORT, true).show()
                    hasRemindA = true
                }
            }
        compositeDisposable.add(topHit)
    }

    override fun onDelayedTask() {
        // The cast throws if the argument is missing or is not a Column.
        getPresenter().showSelectedVideo(arguments?.getSerializable("column") as Column)
    }

    override fun showIndicators(
        indicators: List<Indicator>,
        channelList: List<Channel>
    ) {
        mTvgvContentList.adapter = ChannelAdapter(channelList)
    }

    /*************************************************Adapter**************************************/


    private class ChannelAdapter(data: List<Channel>) : StateRecyclerAdapter<Channel, ItemViewHolder<Channel>>(
        data, { parent, viewType ->
            when (viewType) {
                // Channel.type picks the holder: 0 is vertical, 1 is horizontal, 2 is the focus
                // item, and any other value uses the vertical holder.
                0 -> VerticalAlbumListChannelHolder(parent)
                1 -> HorizontalAlbumListChannelHolder(parent)
                2 -> @Suppress("UNCHECKED_CAST") (FocusItemHolder(parent) as ItemViewHolder<Channel>)
                else -> VerticalAlbumListChannelHolder(parent)
            }
        }, { data , _ -> data.type })

}
