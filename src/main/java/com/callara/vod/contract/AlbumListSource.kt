package com.callara.vod.contract

import com.xyz.base.app.mvp.Model
import com.xyz.module.vod.album.Album
import m.a.e

interface AlbumListSource : Model {
    /**
     * Pages by index only, so the page size is left to the source.
     */
    fun loadAlbumPage(paging: Int): e<List<Album>>
    fun removeAlbum(album: Album)
}
