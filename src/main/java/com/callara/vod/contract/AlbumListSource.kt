/*
 * Model contract that streams a page of albums by page number and removes albums.
 */
package com.callara.vod.contract

import com.xyz.base.app.mvp.Model
import com.xyz.module.vod.album.Album
import io.reactivex.Flowable

interface AlbumListSource : Model {
    fun loadAlbumPage(paging: Int): Flowable<List<Album>>
    fun removeAlbum(album: Album)
}
