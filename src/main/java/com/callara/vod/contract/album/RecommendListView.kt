package com.callara.vod.contract.album

import com.callara.vod.base.IView
import com.xyz.module.vod.album.Album

interface RecommendListView : IView {
    /**
     * Receives the loaded recommended albums so they can be shown.
     */
    fun showRecommendAlbums(albums: List<Album>)
}
