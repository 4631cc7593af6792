package com.callara.vod.contract

import com.xyz.base.app.mvp.Model
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.AlbumHistory
import m.a.e

interface HistorySource : Model {
    /**
     * History arrives grouped under String keys, and each group keeps its own list.
     */
    fun loadHistoryGroups(): e<Map<String, List<AlbumHistory>>>
    fun deleteHistory(album: Album)
    fun clearAllHistory()
}
