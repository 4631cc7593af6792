/*
 * Creates a ColumnFilteringHolder for every view type, so each channel row in the
 * FilterColumnFragment channel list uses the same holder.
 */
package com.callara.vod.ui.fragment

import android.view.ViewGroup
import com.callara.vod.ui.holder.ColumnFilteringHolder
import com.xyz.base.app.adapter.ItemViewHolder
import com.xyz.module.vod.album.Channel

internal object ChannelHolderFactory : Function2<ViewGroup, Int, ItemViewHolder<Channel>> {

    override fun invoke(parent: ViewGroup, viewType: Int): ItemViewHolder<Channel> =
        ColumnFilteringHolder(parent)
}
