/*
 * Stores an album's ids, titles, type and poster as a Realm record keyed by albumId, so at most
 * one record exists per album id. The create helper copies these fields from an Album2, taking
 * albumTitle from name and albumEnTitle from title. It stamps date with the current time in
 * milliseconds and sets privateAlbum to 0.
 */
package com.xyz.module.vod.album

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable

/**
 * The defaults with JvmOverloads give Realm the no-argument constructor it needs to build
 * instances.
 */
open class RealmAlbum @JvmOverloads constructor(
    @PrimaryKey
    var albumId: Int = -1,
    var channelId: Int = -1,
    var columnId: Int = -1,
    var albumTitle: String = "",
    var albumEnTitle: String = "",
    var type: Int = -1,
    var poster: String = "",
    var date: Long = 0,
    var privateAlbum: Int = 0
) : RealmObject(), Serializable {

    override fun toString(): String {
        return "RealmAlbum(albumId=$albumId, channelId=$channelId, columnId=$columnId, albumTitle='$albumTitle', type=$type, poster='$poster', date=$date, privateAlbum=$privateAlbum)"
    }

    companion object {
        fun create(album: Album2): RealmAlbum {
            return RealmAlbum(
                albumId = album.albumId,
                channelId = album.channelId,
                columnId = album.columnId,
                albumTitle = album.name,
                albumEnTitle = album.title,
                type = album.type,
                poster = album.poster,
                date = System.currentTimeMillis(),
                privateAlbum = 0
            )
        }
    }
}
