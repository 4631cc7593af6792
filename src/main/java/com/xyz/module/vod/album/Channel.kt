package com.xyz.module.vod.album

import com.xyz.base.service.vod.bean.ChannelBean
import java.io.Serializable

/**
 * Implementations must supply poster, name, subtitle, ids, type, channel type and localized name.
 * Every other member defaults to an unpaid, enabled, non-live channel.
 */
interface Channel : Serializable {
    fun getPoster(): String
    val name: String
    fun getSubtitle(): String
    val channelId: Int
    val columnId: Int
    
    val type: Int

    fun getDisplayType(): Int = 5

    fun isPaid(): Boolean = false

    fun isVip(): Boolean = false

    fun getChannelType(): Int

    fun getStatus(): Int = 1

    fun isEnabled(): Boolean = true

    fun getColor(): String = "FFFFFF"

    fun getLayout(): Int = -1

    fun getPriority(): Int = -1

    fun getRank(): Int = 0

    fun getSeq(): Int = 0

    fun isLive(): Boolean = false

    fun getScale(): Float = 1.0f

    fun getCategoryId(): Int = 1006

    fun getLocalizedName(): String

    /**
     * fromAlbum goes through AlbumChannel, so its values follow the album instead of being copied.
     */
    companion object ChannelFactory {
        fun fromBean(channelBean: ChannelBean, column: Column?): Channel {
            return ChannelItem(channelBean, column)
        }

        fun fromAlbum(album: Album): Channel {
            return AlbumChannel(album)
        }
    }
}
