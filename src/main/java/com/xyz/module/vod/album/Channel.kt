/*
 * Defines the serializable channel model. Only ids, name, poster, subtitle, type, channel type and
 * localized name must be supplied, and the display, status, color, layout and ranking members have
 * fixed defaults. ChannelFactory builds a ChannelItem from a ChannelBean and optional Column, or
 * an AlbumChannel that views an Album as a channel, letting albums and channels convert into each
 * other.
 */
package com.xyz.module.vod.album

import com.xyz.base.service.vod.bean.ChannelBean
import java.io.Serializable

interface Channel : Serializable {
    val poster: String
    val name: String
    val subtitle: String
    val channelId: Int
    val columnId: Int
    
    val type: Int

    val displayType: Int get() = 5

    val isPaid: Boolean get() = false

    val isVip: Boolean get() = false

    val channelType: Int

    val status: Int get() = 1

    val isEnabled: Boolean get() = true

    val color: String get() = "FFFFFF"

    val layout: Int get() = -1

    val priority: Int get() = -1

    val rank: Int get() = 0

    val seq: Int get() = 0

    val isLive: Boolean get() = false

    val scale: Float get() = 1.0f

    val categoryId: Int get() = 1006

    val localizedName: String

    companion object ChannelFactory {
        fun fromBean(channelBean: ChannelBean, column: Column?): Channel {
            return ChannelItem(channelBean, column)
        }

        fun fromAlbum(album: Album): Channel {
            return AlbumChannel(album)
        }
    }
}
