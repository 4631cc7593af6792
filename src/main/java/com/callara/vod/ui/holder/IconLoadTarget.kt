/*
 * Receives the tinted channel icon from Glide, shows it in the holder, and writes the two cache
 * entries that the holder's onAttached reads: channel key to poster URL, and poster URL to bitmap.
 */
package com.callara.vod.ui.holder

import android.graphics.Bitmap
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.xyz.base.utils.cache.CacheManager
import com.xyz.module.vod.album.Channel

class IconLoadTarget(
    private val channel: Channel,
    private val cacheManager: CacheManager,
    private val key: String,
    private val holder: HorizontalAlbumListChannelHolder
) : SimpleTarget<Bitmap>() {
    override fun onResourceReady(
        resource: Bitmap,
        transition: Transition<in Bitmap>?
    ) {
        // The holder may have been rebound to another channel before loading finished, so the icon
        // is shown only if it still holds this channel, but caching happens either way.
        if (holder.getItem() == channel) holder.iconView.setImageBitmap(resource)
        cacheManager.putValue(key, channel.poster ?: "", false)
        cacheManager.putValue(channel.poster ?: "", resource, false)
    }
}
