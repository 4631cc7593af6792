/*
 * Presenter contract that receives the album the user selected.
 */
package com.callara.vod.contract

import com.xyz.base.app.mvp.Presenter
import com.xyz.module.vod.album.Album

interface AlbumActionView : Presenter {
    fun onAlbumSelected(album: Album)
}
