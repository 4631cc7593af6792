/*
 * Presents a Channel through the Album interface so that a channel can be listed like an album.
 * Each getter reads the wrapped channel again on every access rather than storing its values.
 */
package com.xyz.module.vod.album

/**
 * 频道专辑
 */
class ChannelAlbumItem(private val channel: Channel) : Album {
    /**
     * Always 0, so channel items cannot be told apart by albumId.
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
        get() = channel.poster
    override val type: Int
        get() = channel.type
    override val localizedTitle: String
        get() = name
    /**
     * The description repeats the channel name, and the blue-ray image reuses the poster.
     */
    override val albumDesc: String
        get() = channel.name
    override val blueRayImage: String
        get() = channel.poster
    override val blueRayImageUrl: String
        get() = ""
    override val score: String
        get() = "0"
}
