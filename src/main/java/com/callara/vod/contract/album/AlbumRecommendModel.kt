/*
 * Declares how recommended albums for a channel are loaded as a Flowable stream of album lists.
 */
package com.callara.vod.contract.album

import com.xyz.base.app.mvp.Model
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Channel
import io.reactivex.Flowable

interface AlbumRecommendModel : Model {
    fun loadRecommendAlbums(channel: Channel): Flowable<List<Album>>
}
