package com.callara.vod.contract

import com.callara.vod.entity.PageInfo
import com.xyz.base.app.mvp.Model
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.service.ServiceManager
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Channel
import com.xyz.module.vod.album.Column
import io.reactivex.Flowable

interface AlbumDataSource : Model {
    fun fetchRelatedPage(
            col: Column,
            page: Int,
            pageSize: Int
    ): Flowable<PageInfo<Album>>

    fun fetchAlbumPage(
            col: Column,
            page: Int,
            pageSize: Int
    ): Flowable<PageInfo<Album>>

    fun fetchChannels(col: Column) : Flowable<List<Channel>>

    fun saveHistory(col: Column, progress: String)

    fun fetchPlayUrl(col: Column): Flowable<String>

    fun fetchDownloadUrl(col: Column): Flowable<String>

    /**
     * Default implementation shared by every source: the first 60 albums of the channel's content,
     * the same request as the channel page's first page.
     */
    fun fetchChannelAlbums(channel: Channel): Flowable<List<Album>> {
        return ServiceManager.createVodApi()
            .getChannelContent(1, 60, channel.channelId, 0, 11, 0)
            // map: turn the paged album beans into albums of this channel
            .map { ret2Ret1 ->
                val pageContent = ret2Ret1.data.result.pageContent
                // Each bean is paired with the requesting channel, so an empty pageContent yields
                // an empty list rather than an error.
                pageContent.map { Album.fromBeanWithChannel(it, channel) }
            }
            // compose
            .compose(RxHelper.defaultTransformer())
    }
}
