/*
 * Realm-stored season record whose primary key is shellAlbumId; every field defaults to -1.
 * Equality and hashing use all four fields, not just the key.
 */
package com.xyz.module.vod.album

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable

open class SeasonInfo(
    @PrimaryKey
    var shellAlbumId: Int = -1,
    var seasonNum: Int = -1,
    var albumId: Int = -1,
    var columnId: Int = -1
) : RealmObject(), Serializable {

    override fun equals(o: Any?): Boolean {
        return o is SeasonInfo && shellAlbumId == o.shellAlbumId && seasonNum == o.seasonNum &&
                albumId == o.albumId && columnId == o.columnId
    }

    override fun hashCode(): Int {
        // With fields 1, 2, 3, 4 the hash is ((1*31+2)*31+3)*31+4 = 31810.
        var result = shellAlbumId
        result = 31 * result + seasonNum
        result = 31 * result + albumId
        result = 31 * result + columnId
        return result
    }

    override fun toString(): String {
        return "SeasonInfo(shellAlbumId=$shellAlbumId, seasonNum=$seasonNum, albumId=$albumId, columnId=$columnId)"
    }

}
