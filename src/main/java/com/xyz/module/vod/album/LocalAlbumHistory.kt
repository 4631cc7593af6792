/*
 * Realm-stored playback history for one album, keyed by albumId, so the store holds at most one
 * row per album. Because every constructor parameter has a default and @JvmOverloads is present, a
 * no-argument constructor exists, which Realm needs. Ids of -1 mark fields that were never set.
 */
package com.xyz.module.vod.album

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable

open class LocalAlbumHistory @JvmOverloads constructor(
    @PrimaryKey
    var albumId: Int = -1,
    var channelId: Int = -1,
    var columnId: Int = -1,
    var albumSourceId: Int = -1,
    var albumTitle: String = "",
    var playStatus: Int = 0,
    var type: Int = -1,
    var currentPosition: Long = 0,
    var duration: Long = 0,
    var poster: String = "",
    var date: Long = 0,
    var privateAlbum: Int = 0
) : RealmObject(), Serializable {
    companion object {
        /**
         * Builds a snapshot of an album and the episode being played. The date is stamped with the
         * current wall-clock time in milliseconds, and isPaid is stored as 1 or 0 in privateAlbum.
         */
        fun create(album: Album2, albumSource: Album2.Episode, currentPosition: Long, duration: Long, playStatus: Int): LocalAlbumHistory {
            return LocalAlbumHistory(
                album.albumId,
                album.channelId,
                album.columnId,
                albumSource.id,
                album.name,
                playStatus,
                album.type,
                currentPosition,
                duration,
                album.poster,
                System.currentTimeMillis(),
                if (album.isPaid) 1 else 0
            )
        }
    }

    override fun toString(): String {
        return "LocalAlbumHistory(albumId=$albumId, channelId=$channelId, columnId=$columnId, albumSourceId=$albumSourceId, albumTitle='$albumTitle', playStatus=$playStatus, type=$type, currentPosition=$currentPosition, duration=$duration, poster='$poster', date=$date, privateAlbum=$privateAlbum)"
    }
}
