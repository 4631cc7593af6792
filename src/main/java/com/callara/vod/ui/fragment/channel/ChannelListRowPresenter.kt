/*
 * List row presenter that gives channel rows a fixed horizontal item spacing and item-by-item
 * focus scrolling. It turns off clipping on the row's parent, the row view, the grid, and the
 * parents of the grid and the row view, so items can draw past their bounds.
 */
package com.callara.vod.ui.fragment.channel

import android.view.ViewGroup
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.RowPresenter
import com.callara.vodlib.R

class ChannelListRowPresenter(zoomFactor: Int) : ListRowPresenterWithHeader(zoomFactor) {

    override fun createRowViewHolder(parent: ViewGroup?): RowPresenter.ViewHolder {
        parent?.clipToPadding = false
        parent?.clipChildren = false
        return super.createRowViewHolder(parent)
    }

    override fun initializeRowViewHolder(vh: RowPresenter.ViewHolder?) {
        super.initializeRowViewHolder(vh)
        val viewHolder = (vh as ListRowPresenter.ViewHolder)
        viewHolder.gridView.apply {
            // The spacing comes from the complex_type_item_space dimension, truncated to whole
            // pixels.
            setHorizontalSpacing(
                viewHolder.gridView.resources.getDimension(R.dimen.complex_type_item_space).toInt()
            )
        }
        viewHolder.gridView.clipChildren = false
        viewHolder.gridView.clipToPadding = false
        (viewHolder.gridView.parent as ViewGroup).apply {
            clipChildren = false
            clipToPadding = false
        }
        viewHolder.view.let {
            if (it is ViewGroup) {
                it.clipChildren = false
                it.clipToPadding = false
                it.parent.apply {
                    (this as ViewGroup).clipChildren = false
                    (this as ViewGroup).clipToPadding = false
                }
            }
        }
        viewHolder.gridView.apply {
            // 1 is BaseGridView's FOCUS_SCROLL_ITEM, so the row scrolls only enough to keep the
            // focused item in view.
            setFocusScrollStrategy(1)
        }
    }

}
