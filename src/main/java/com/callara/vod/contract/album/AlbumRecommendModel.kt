package com.callara.vod.contract.album

import com.callara.vod.base.IModel
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Channel
import io.reactivex.Flowable

interface AlbumRecommendModel : IModel {
    /**
     * Emits the recommended albums for the given channel as one list.
     */
    fun loadRecommendAlbums(channel: Channel): Flowable<List<Album>>
}
