/*
 * Binds a Channel into a filter-column row, and lets list state turn the row's selected look and
 * an update badge on or off.
 */
package com.callara.vod.ui.holder

import android.view.View
import android.view.ViewGroup
import com.callara.vod.ui.widget.channel.TextChannelView
import com.callara.vodlib.R
import com.xyz.base.app.adapter.ItemViewHolder
import com.xyz.base.app.adapter.ListItemState
import com.xyz.module.vod.album.Channel

class ColumnFilteringHolder(parent: ViewGroup)
    : ItemViewHolder<Channel>(parent, R.layout.item_column_filtering) {
    private val channelTextView by lazy { itemView.findViewById<TextChannelView>(R.id.tcv_channel_text) }
    private val updateBadgeView by lazy { itemView.findViewById<View>(R.id.v_update) }

    override fun bindItem(data: Channel, position: Int) {
        channelTextView.showChannel(data)
        // Each bind clears the selection, so a recycled row does not keep the previous item's
        // highlight until applyState or setSelectedState sets it again.
        channelTextView.isSelected = false
    }

    override fun applyState(state: ListItemState) {
        // Both flags default to false when missing from the bundle. A missing "update" flag hides
        // the badge with GONE, so it takes no space.
        channelTextView.isSelected = state.getBundle().getBoolean("select", false)
        updateBadgeView.visibility = if (state.getBundle().getBoolean("update", false)) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun setSelectedState(selected: Boolean) {
        channelTextView.isSelected = selected
    }
}
