/*
 * Drives a two-pane screen: a navigation grid of indicators on one side and a content grid of
 * channel rows on the other, both filled by showIndicators. Focusing a navigation item marks it
 * with the "check" state, scrolls the content grid to the same index and stores in that item's tag
 * the view that focus should go to on the right. Focus moving between lines of the content grid
 * marks and selects the matching navigation item, so the two grids follow each other by shared
 * position. Scrolling up shows a hint toast once, and focus that enters the root layout is sent to
 * the content grid.
 */
package com.callara.vod.ui.fragment

import com.xyz.base.app.adapter.ItemViewHolder
import com.callara.vod.base.BaseFragment
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView
import android.graphics.Rect
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.callara.vod.contract.ChannelIndicatorView
import com.callara.vod.contract.IndicatorView
import com.callara.vod.entity.Indicator
import com.callara.vod.repository.VodRepository
import com.callara.vod.presenter.ChannelizePresenter
import com.callara.vod.ui.holder.ColumnContentNavigationHolder
import com.callara.vod.ui.holder.FocusItemHolder
import com.callara.vod.ui.holder.HorizontalAlbumListChannelHolder
import com.callara.vod.ui.holder.VerticalAlbumListChannelHolder
import com.callara.vod.ui.widget.SpacingItemDecoration
import com.callara.vod.view.TvLinearLayout
import com.callara.vod.view.TvVerticalGridView
import com.callara.vodlib.R
import com.xyz.base.app.adapter.StateRecyclerAdapter
import com.xyz.module.support.toast.ToastHelper
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Channel
import com.xyz.module.vod.album.Column
import java.util.concurrent.TimeUnit

class NavigatableChannelizedFragment : BaseFragment<IndicatorView>(R.layout.fragment_navigatable_channelized_content),
        ChannelIndicatorView
{

    // Read from the "column" argument on every access; it throws if the arguments are missing or
    // hold something that is not a Column.
    private val column: Column
        get() = arguments!!.get("column") as Column

    override fun createPresenter(): IndicatorView = ChannelizePresenter(activity!!, this, VodRepository(activity!!))

    override fun showChannelContent(indicators: List<Indicator>, channels: List<Channel>, page: Map<Int, List<Album>>) {
        super.showChannelContent(indicators, channels, page)
    }

    override fun initView(contentView: View) {
        val tvgv_content_navigation_list = contentView.findViewById<TvVerticalGridView>(R.id.tvgv_content_navigation_list)
        tvgv_content_navigation_list.setFocusSearchDisabled(true)
        tvgv_content_navigation_list.setVerticalSpacing(resources.getDimensionPixelSize(R.dimen.px24))
        tvgv_content_navigation_list.addChildFocusChangedListener { child, hasFocus, position ->
            if (hasFocus) {
                val tvgv_content_navigation_list = contentView.findViewById<TvVerticalGridView>(R.id.tvgv_content_navigation_list)
                // The cast throws if there is no StateRecyclerAdapter yet, and the empty catch
                // then leaves the check state unchanged.
                try {
                    (tvgv_content_navigation_list.adapter as StateRecyclerAdapter<*, *>)?.run {
                        // All items are cleared first so that only the focused item keeps "check"
                        // set to true.
                        setStateForAllFromPairs("check" to false)
                        setStateFromPairs(position, "check" to true)
                    }
                } catch (e: Throwable) {
                }

                val tvgv_content_List = contentView.findViewById<TvVerticalGridView>(R.id.tvgv_content_List)
                // The navigation position is used directly as the content position, so the two
                // lists are expected to line up index for index.
                tvgv_content_List.smoothScrollToPosition(position)
                // findViewByPosition returns null when that row is not laid out yet, and then the
                // tag is left as it was.
                tvgv_content_List.layoutManager?.findViewByPosition(position)?.takeIf { it != null }?.run {
                    if (this is ViewGroup) {
                        // The navigation item's drawing rect is used as the starting point.
                        // FocusFinder searches inside the row for the nearest focusable view to
                        // the right of it, and the result may be null.
                        val r = Rect()
                        child?.getDrawingRect(r)
                        val focusedView = FocusFinder.getInstance()
                            .findNextFocusFromRect(this, r, View.FOCUS_RIGHT)
                        child?.tag = focusedView
                    } else {
                        // A row that is not a ViewGroup is stored itself as the focus target.
                        child?.tag = this
                    }
                }
            }
        }
        val tvgv_content_List = contentView.findViewById<TvVerticalGridView>(R.id.tvgv_content_List)
        // Mirrors the content grid's focused line back onto the navigation grid, the reverse of
        // the listener above.
        tvgv_content_List.addLineFocusChangedListener { position, _, _, _, _ ->
            val tvgv_content_navigation_list = contentView.findViewById<TvVerticalGridView>(R.id.tvgv_content_navigation_list)
            try {
                (tvgv_content_navigation_list.adapter as StateRecyclerAdapter<*, *>)?.run {
                    setStateForAllFromPairs("check" to false)
                    setStateFromPairs(position, "check" to true)
                }
            } catch (e: Throwable) {
            }
            val tvgv_content_navigation_list2 = contentView.findViewById<TvVerticalGridView>(R.id.tvgv_content_navigation_list)
            // Also selects that position so that the navigation grid scrolls to the marked item.
            tvgv_content_navigation_list2.setSelectedPosition(position)
        }
        // Captured by the subscriber below, so the toast shows at most once for each initView
        // call.
        var displayed = false
        compositeDisposable.add(RxRecyclerView.scrollEvents(tvgv_content_List)
            .filter {
                // A negative dy means the list is scrolling back up. throttleFirst passes the
                // first such event and drops the rest for 5 seconds.
                return@filter it.dy() < 0
            }
            .throttleFirst(5, TimeUnit.SECONDS)
            .subscribe {
                if (!displayed)
                    ToastHelper.makeToast(context!!, R.string.press_back_to_top, Toast.LENGTH_SHORT, true).show()
                displayed = true
            })

        val ll_root = contentView.findViewById<TvLinearLayout>(R.id.ll_root)!!
        // Focus that is requested into the root's descendants goes to the content grid rather than
        // to whichever child the default search would pick.
        ll_root.setOnRequestFocusInDescendantsListener { direction, previouslyFocusedRect ->
            tvgv_content_List.requestFocus(direction, previouslyFocusedRect)
        }
        // Back jumps to the first row but returns false, so the key is not consumed and still
        // reaches other handlers.
        tvgv_content_List.setOnKeyListener { view, i, keyEvent ->
            if (i == KeyEvent.KEYCODE_BACK) {
                val tvgv_content_List = contentView.findViewById<TvVerticalGridView>(R.id.tvgv_content_List)
                tvgv_content_List.setSelectedPosition(0)
            }
            false
        }
    }

    override fun onDelayedTask() {
        getPresenter().showSelectedVideo(column)
    }

    override fun showIndicators(indicators: List<Indicator>, channels: List<Channel>) {
        // Every indicator gets the same ColumnContentNavigationHolder, so no view-type mapping is
        // given.
        StateRecyclerAdapter(indicators, { viewGroup: ViewGroup, _ ->
            ColumnContentNavigationHolder(viewGroup)
        })?.let {
            val tvgv_content_navigation_list = requireView().findViewById<TvVerticalGridView>(R.id.tvgv_content_navigation_list)
            tvgv_content_navigation_list.adapter = it
            // The first navigation item starts out checked. Any exception here is swallowed.
            try {
                (tvgv_content_navigation_list.adapter as StateRecyclerAdapter<*, *>)?.run {
                    setStateForAllFromPairs("check" to false)
                    setStateFromPairs(0, "check" to true)
                }
            } catch (e: Throwable) {
            }
        }

        val paddingTop = resources.getDimensionPixelSize(R.dimen.px12)
        val paddingBottom = resources.getDimensionPixelSize(R.dimen.px12)
        requireView().findViewById<TvVerticalGridView>(R.id.tvgv_content_List).let { tvVerticalGridView ->
            if (tvVerticalGridView.itemDecorationCount == 0) tvVerticalGridView.addItemDecoration(SpacingItemDecoration(paddingBottom, paddingTop, paddingBottom, paddingTop, paddingTop))
            // Same mapping from channel.type to holder: 0 vertical, 1 horizontal, 2
            // FocusItemHolder, anything else vertical.
            tvVerticalGridView.adapter = StateRecyclerAdapter(channels,
                { viewGroup: ViewGroup, i: Int ->
                    when (i) {
                        0 -> VerticalAlbumListChannelHolder(viewGroup)
                        1 -> HorizontalAlbumListChannelHolder(viewGroup)
                        2 -> @Suppress("UNCHECKED_CAST") (FocusItemHolder(viewGroup) as ItemViewHolder<Channel>)
                        else -> VerticalAlbumListChannelHolder(viewGroup)
                    }
                }, { channel: Channel, _: Int -> channel.type })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
