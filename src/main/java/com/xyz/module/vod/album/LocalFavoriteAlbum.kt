/*
 * Realm-stored favorite album, limited to one row per albumId by the primary key. Ids of -1 mark
 * fields that were never set.
 */
package com.xyz.module.vod.album

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable

open class LocalFavoriteAlbum @JvmOverloads constructor(
    @PrimaryKey
    var albumId: Int = -1,
    var channelId: Int = -1,
    var columnId: Int = -1,
    var albumTitle: String = "",
    var type: Int = -1,
    var poster: String = "",
    var date: Long = 0
) : RealmObject(), Serializable {
    companion object
}
