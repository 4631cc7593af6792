/*
 * Model contract that loads history entries grouped under String keys, deletes one album's entry
 * or clears all entries.
 */
package com.callara.vod.contract

import com.xyz.base.app.mvp.Model
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.AlbumHistory
import io.reactivex.Flowable

interface HistorySource : Model {
    fun loadHistoryGroups(): Flowable<Map<String, List<AlbumHistory>>>
    fun deleteHistory(album: Album)
    fun clearAllHistory()
}
