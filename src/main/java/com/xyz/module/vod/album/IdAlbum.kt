package com.xyz.module.vod.album

/**
 * An album known only by its ids (Album.fromIds): texts are empty until its detail is loaded.
 */
class IdAlbum(override val albumId: Int, override val channelId: Int, override val columnId: Int) : Album {
    override val poster: String get() = ""
    override val name: String get() = ""
    override val type: Int get() = 0
    override fun getBlueRayImage(): String = ""
    override fun getScore(): String = ""
    override fun getAlbumDesc(): String = ""
    override fun getLocalizedTitle(): String = ""
}
