/*
 * Adapts a RealmAlbum record to the Album interface, reading ids, titles, poster and type from the
 * record on each access, while channelId is fixed at -1 and image, description and score are empty
 * strings.
 */
package com.xyz.module.vod.album

class AlbumItem(private val realmAlbum: RealmAlbum) : Album {

    override val columnId get() = realmAlbum.columnId
    override val channelId get() = -1
    override val albumId get() = realmAlbum.albumId
    override val blueRayImage get() = ""
    override val blueRayImageUrl get() = ""
    override val name get() = realmAlbum.albumTitle
    override val localizedTitle get() = realmAlbum.albumEnTitle
    override val poster get() = realmAlbum.poster
    override val albumDesc get() = ""
    override val score get() = ""
    override val type get() = realmAlbum.type
}
