package com.xyz.module.vod.album

class AlbumItem(private val realmAlbum: RealmAlbum) : Album {

    override val columnId get() = realmAlbum.columnId
    /**
     * Every album reports -1 here, and realmAlbum is not read.
     */
    override val channelId get() = -1
    override val albumId get() = realmAlbum.albumId
    /**
     * These text fields are always empty, and none comes from realmAlbum.
     */
    override fun getBlueRayImage(): String = ""
    override fun getBlueRayImageUrl(): String = ""
    override val name get() = realmAlbum.albumTitle
    override fun getLocalizedTitle(): String = realmAlbum.albumEnTitle
    override val poster get() = realmAlbum.poster
    override fun getAlbumDesc(): String = ""
    override fun getScore(): String = ""
    override val type get() = realmAlbum.type
}
