/*
 * Chooses the holder for each album-row view type: any positive type gets the channel's "more"
 * tile, anything else gets a horizontal AlbumItemHolder.
 */
package com.callara.vod.ui.holder

import android.view.ViewGroup
import com.xyz.base.app.adapter.ItemViewHolder

internal object ItemFactory : (ViewGroup, Int) -> ItemViewHolder<Any> {

    override fun invoke(parent: ViewGroup, viewType: Int): ItemViewHolder<Any> {
        return if (viewType > 0) MoreAlbumItemHolder(parent) as ItemViewHolder<Any> else AlbumItemHolder(parent, layoutOrientation = 0) as ItemViewHolder<Any>
    }

}
