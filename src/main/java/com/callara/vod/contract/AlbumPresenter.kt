/*
 * Presenter contract for an album page, receiving a loaded play record plus favorite, reload,
 * refresh and album click events.
 */
package com.callara.vod.contract

import com.xyz.base.app.mvp.Presenter
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.SeasonInfo

interface AlbumPresenter : Presenter {
    fun onPlayRecordLoaded(record: SeasonInfo)

    fun onFavoriteClick()

    fun onReload()

    fun onRefreshClick()

    fun onAlbumClick(album: Album)
}
