/*
 * Shows a column's channels as rows in one vertical grid and keeps the host activity in step with
 * it. onDelayedTask asks the presenter to show the column. When showIndicators later delivers the
 * channels, the fragment keeps a copy, sends it to the activity if the fragment is resumed, and
 * rebuilds the grid's adapter and spacing. Row selections are reported to the activity, and the
 * activity can move the selection through onIndexSelected. onResume sends the stored list again
 * along with the current selection.
 */
package com.callara.vod.ui.fragment

import com.xyz.base.app.adapter.ItemViewHolder
import com.callara.vod.base.BaseFragment
import android.annotation.SuppressLint
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.recyclerview.widget.RecyclerView
import com.callara.vod.contract.ChannelIndicatorView
import com.callara.vod.contract.ChannelListView
import com.callara.vod.contract.IndexListener
import com.callara.vod.contract.IndicatorView
import com.callara.vod.entity.Indicator
import com.callara.vod.presenter.ChannelizePresenter
import com.callara.vod.repository.VodRepository
import com.callara.vod.ui.holder.FocusItemHolder
import com.callara.vod.ui.holder.HorizontalAlbumListChannelHolder
import com.callara.vod.ui.holder.VerticalAlbumListChannelHolder
import com.callara.vod.ui.widget.SpacingItemDecoration
import com.callara.vod.view.TvVerticalGridView
import com.callara.vodlib.R
import com.xyz.base.app.adapter.StateRecyclerAdapter
import com.xyz.base.utils.Logger
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Channel
import com.xyz.module.vod.album.Column

@SuppressLint("ValidFragment")
class ColumnContentFragment3 : BaseFragment<IndicatorView>(R.layout.fragment_column_content), ChannelIndicatorView,IndexListener {

    /**
     * Read from the "column" argument on every access; it throws if the arguments are missing or
     * hold something that is not a Column.
     */
    private val column: Column
        get() = (arguments!!.get("column") as Column)

    /**
     * Kept as a copy so onResume can send the channels again after the load.
     */
    private val channelList = mutableListOf<Channel>()

    /**
     * Looked up on every access and null while no view exists, so each use below is null-safe.
     */
    private val gridView
        get() = view?.findViewById<TvVerticalGridView>(R.id.tvgv_content_List)

    /**
     * Null when the host activity does not implement ChannelListView, in which case every call to
     * it is skipped.
     */
    private val nextInterface
        get() = activity as? ChannelListView

    override fun createPresenter(): IndicatorView = ChannelizePresenter(activity!!, this, VodRepository(activity!!))

    override fun showChannelContent(indicators: List<Indicator>, channels: List<Channel>, page: Map<Int, List<Album>>) {
        super.showChannelContent(indicators, channels, page)
    }

    override fun onIndexSelected(index: Int) {
        gridView?.setSelectedPositionSmooth(index)

    }

    override fun onResume() {
        super.onResume()
        nextInterface?.apply {
            // Falls back to position 0 when the grid is not available.
            this.showChannelList(channelList,gridView?.selectedPosition?:0)
        }
        Logger.log(channelList.joinToString { it.name })
    }

    override fun initView(contentView: View) {

        // Back jumps to the first row, but the listener returns false, so the key is not consumed
        // and still reaches other handlers.
        gridView?.setOnKeyListener { view, i, keyEvent ->
            if (i == KeyEvent.KEYCODE_BACK) {
                gridView?.setSelectedPosition(0)
            }
            false
        }
    }

    override fun onDelayedTask() {
        getPresenter().showSelectedVideo(column)
    }


    override fun showIndicators(indicators: List<Indicator>, channels: List<Channel>) {

        channelList.clear()
        channelList.addAll(channels)
        // Sent only while resumed, because a paused fragment gets the same list from onResume
        // instead.
        if (isResumed) {
            nextInterface?.showChannelList(channelList)
        }
        Logger.log(channels.joinToString { it.name })

        // The view type is channel.type: 0 gives a vertical holder, 1 a horizontal one and 2 a
        // FocusItemHolder. Any other type, such as 5, falls back to vertical.
        val adapter = StateRecyclerAdapter(channels,
                { viewGroup: ViewGroup, i: Int ->
                    when (i) {
                        0 -> VerticalAlbumListChannelHolder(viewGroup)
                        1 -> HorizontalAlbumListChannelHolder(viewGroup)
                        2 -> @Suppress("UNCHECKED_CAST") (FocusItemHolder(viewGroup) as ItemViewHolder<Channel>)
                        else -> VerticalAlbumListChannelHolder(viewGroup)
                    }
                }, { channel: Channel, _: Int -> channel.type })
        val paddingTop = resources.getDimensionPixelSize(R.dimen.px12)
        val paddingBottom = resources.getDimensionPixelSize(R.dimen.px12)
        // Earlier SpacingItemDecorations are removed before one is added, so repeated calls do not
        // stack spacing. Removal runs backwards so that removing one does not shift the indices
        // still to be checked.
        gridView?.let { grid ->
            for (i in grid.itemDecorationCount - 1 downTo 0) {
                if (grid.getItemDecorationAt(i) is SpacingItemDecoration) grid.removeItemDecorationAt(i)
            }
        }
        gridView?.addItemDecoration(SpacingItemDecoration(paddingBottom, paddingTop, paddingBottom, paddingTop, paddingTop))
        gridView?.adapter = adapter

        // Replaces any earlier listener and forwards each newly selected adapter position to the
        // activity.
        gridView?.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
            override fun onChildViewHolderSelected(parent: RecyclerView, child: RecyclerView.ViewHolder?, position: Int, subposition: Int) {
                nextInterface?.onItemSelected(position)
            }
        })
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
