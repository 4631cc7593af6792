package com.xyz.module.vod.album

/**
 * Keeps only the ids. Every text is empty, the score is "0" and the type is fixed at 1.
 */
class EmptyAlbum(override val albumId: Int, override val channelId: Int, override val columnId: Int) :
    Album {
    override val name: String
        get() = ""

    override fun getAlbumDesc(): String = ""

    override fun getLocalizedTitle(): String = ""

    override fun getScore(): String = "0"

    override fun getBlueRayImageUrl(): String = ""

    override fun getBlueRayImage(): String = ""

    override val poster: String
        get() = ""

    override val type: Int
        get() = 1
}
