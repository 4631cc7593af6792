/*
 * Adapts an Album so it can be used where a Channel is expected. Ids, name, type, poster and
 * channel type are read live from the wrapped album, and the localized name comes from its
 * localizedTitle. The subtitle is empty, seq is 0, and the other members keep Channel's defaults.
 */
package com.xyz.module.vod.album

class AlbumChannel(private val album: Album) : Channel {
    override val poster: String
        get() {
            return album.poster
        }

    override val channelType: Int
        get() {
            return album.getChannelType()
        }

    override val subtitle: String
        get() {
            return ""
        }

    override val localizedName: String
        get() {
            return album.localizedTitle
        }

    override val seq: Int
        get() {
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
