/*
 * Declares the view callback that receives recommended albums to display.
 */
package com.callara.vod.contract.album

import com.xyz.base.app.mvp.MvpView
import com.xyz.module.vod.album.Album

interface RecommendListView : MvpView {
    fun showRecommendAlbums(albums: List<Album>)
}
