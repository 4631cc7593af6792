package com.xyz.module.vod.album

/**
 * 频道专辑
 */
class ChannelAlbumItem(private val channel: Channel) : Album {
    /**
     * A channel shown as an album. albumId is always 0 and score is always "0", so neither
     * identifies the channel.
     */
    override val albumId: Int
        get() = 0
    override val channelId: Int
        get() = channel.channelId
    override val columnId: Int
        get() = channel.columnId
    override val name: String
        get() = channel.name
    override val poster: String
        get() = channel.getPoster()
    override val type: Int
        get() = channel.type
    override fun getLocalizedTitle(): String =
        name
    override fun getAlbumDesc(): String =
        channel.name
    override fun getBlueRayImage(): String =
        channel.getPoster()
    override fun getBlueRayImageUrl(): String =
        ""
    override fun getScore(): String =
        "0"
}
