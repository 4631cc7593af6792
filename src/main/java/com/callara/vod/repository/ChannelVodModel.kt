package com.callara.vod.repository

import android.content.Context
import com.callara.vod.contract.album.AlbumRecommendModel
import com.callara.vod.contract.album.FocusModel
import com.callara.vod.entity.FocusX
import com.xyz.base.app.mvp.BaseModel
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.service.ServiceManager
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Channel
import io.reactivex.Flowable

/**
 * Albums of one channel row on a column page: the first page of the channel's content (the
 * request the channel page makes), as the row's album list or as the focus tiles of a focus row.
 */
class ChannelVodModel(context: Context) : BaseModel(context), FocusModel, AlbumRecommendModel {

    override fun loadRecommendAlbums(channel: Channel): Flowable<List<Album>> =
        ServiceManager.createVodApi()
            .getChannelContent(1, ROW_SIZE, channel.channelId, 0, 11, 0)
            .map { ret -> ret.data.result.pageContent.map { Album.fromBeanWithChannel(it, channel) } }
            .compose(RxHelper.defaultTransformer())

    override fun loadFocus(channel: Channel): Flowable<List<FocusX>> =
        loadRecommendAlbums(channel).map { albums ->
            albums.map { album -> FocusX().apply { data = album; isAlbum = true } }
        }

    companion object {
        // One row shows at most this many albums; ten or more add the trailing "more" tile.
        private const val ROW_SIZE = 20
    }
}
