package com.xyz.module.vod.album

/**
 * Adapts an Album to Channel. Subtitle is always empty and seq always 0; other values are read
 * from the album on every call.
 */
class AlbumChannel(private val album: Album) : Channel {
    override fun getPoster(): String {
        return album.poster
    }

    override fun getChannelType(): Int {
        return album.getChannelType()
    }

    override fun getSubtitle(): String {
        return ""
    }

    override fun getLocalizedName(): String {
        return album.getLocalizedTitle()
    }

    override fun getSeq(): Int {
        return 0
    }

    override val channelId: Int
        get() = album.channelId
    override val columnId: Int
        get() = album.columnId
    override val name: String
        get() = album.name
    override val type: Int
        get() = album.type
}
