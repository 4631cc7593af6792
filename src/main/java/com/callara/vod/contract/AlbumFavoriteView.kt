/*
 * Presenter contract that reloads favorite records and toggles an album's favorite state.
 */
package com.callara.vod.contract

import com.xyz.base.app.mvp.Presenter
import com.xyz.module.vod.album.Album

interface AlbumFavoriteView : Presenter {
    /**
     * 刷新收藏记录。
     */
    fun refreshAlbums()

    /**
     * 收藏或取消收藏。
     */
    fun toggleFavorite(album: Album)
}
