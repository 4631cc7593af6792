/*
 * A function object that makes an EpisodeItemHolder for each call, ignoring viewType, so every
 * episode row uses one holder type.
 */
package com.callara.vod.ui.activity

import android.view.ViewGroup
import com.callara.vod.ui.holder.EpisodeItemHolder
import com.xyz.base.app.adapter.ItemViewHolder
import com.xyz.module.vod.album.Album2

object EpisodeHolderFactory : (ViewGroup, Int) -> ItemViewHolder<Album2.Episode> {
    override fun invoke(parent: ViewGroup, viewType: Int): ItemViewHolder<Album2.Episode> {
        return EpisodeItemHolder(parent)
    }
}
