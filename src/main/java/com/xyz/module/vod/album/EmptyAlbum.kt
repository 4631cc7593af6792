/*
 * Implements Album with only the three ids taken from the constructor; every text field returns an
 * empty string, score returns "0" and type returns 1.
 */
package com.xyz.module.vod.album

class EmptyAlbum(override val albumId: Int, override val channelId: Int, override val columnId: Int) :
    Album {
    override val name: String
        get() = ""

    override val albumDesc: String get() = ""

    override val localizedTitle: String get() = ""

    override val score: String get() = "0"

    override val blueRayImageUrl: String get() = ""

    override val blueRayImage: String get() = ""

    override val poster: String
        get() = ""

    override val type: Int
        get() = 1
}
