/*
 * Presenter contract for an album detail screen's back, refresh and album-click events.
 */
package com.callara.vod.contract

import com.xyz.base.app.mvp.Presenter
import com.xyz.module.vod.album.Album

interface AlbumDetailView : Presenter {
    fun onBackClicked()
    fun onRefresh()
    fun onAlbumClicked(album: Album)
}
