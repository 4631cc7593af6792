/*
 * Loads channels and paged album lists from the API returned by ServiceManager.createVodApi,
 * turning each response bean into Channel or Album objects. Three album loaders differ only in
 * their first content endpoint, and each repeats the request through ApiCacheProxy when the page
 * comes back empty. A version string per channel is kept in shared preferences: updateChannelName
 * stores it and loadChannelSubtitle reads it back.
 */
package com.callara.vod.repository

import android.content.Context
import com.callara.vod.VodAppState
import com.callara.vod.contract.FilterModel
import com.callara.vod.entity.FilterItem
import com.xyz.base.app.mvp.BaseModel
import com.xyz.base.service.ServiceManager
import com.xyz.base.service.cache.ApiCacheProxy
import com.xyz.base.service.video.api.VideoApi
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Channel
import com.xyz.module.vod.album.Column
import com.xyz.module.vod.album.PagedList
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

class ChannelVodRepository(context : Context) : BaseModel(context),FilterModel{

    // saved channel versions, keyed by channel id
    private val prefs by lazy {
        context.getSharedPreferences("channel_ver", Context.MODE_PRIVATE)
    }

    override fun loadChannels(column: Column): Flowable<MutableList<Channel>> {
        return ServiceManager.createVodApi().getChannels(column.id, 0)
                .doOnNext {
                    // nothing came back: request the channels again through the proxy
                    if (it.data.result.isNullOrEmpty()) {
                        // The proxied call runs only as a side effect, so the emitted list is
                        // still built from the first response, and an empty response still maps to
                        // an empty list.
                        ApiCacheProxy.withProxy(VideoApi::class.java) { api ->
                            api.getChannels(column.id, 0)
                        }
                    }
                }
                .map { it.data.result.map { bean -> Channel.fromBean(bean, column) }.toMutableList() }
    }

    override fun loadAlbums(channel: Channel, pageInfo: PagedList.PageInfo2?): Flowable<PagedList<Album>> {
        // A null pageInfo falls back to the default page, and the proxied request reuses the same
        // number and size.
        val page = pageInfo ?: PagedList.PageInfo2.getDefault()
        return ServiceManager.createVodApi().getChannelContentFromCache(
                page.num, page.size, channel.channelId, 0,
                11, 0)
                .doOnNext {
                    // nothing came back: request the content again through the proxy
                    if (it.data.result?.pageContent.isNullOrEmpty()) {
                        // A null result also triggers this, because the safe call turns it into a
                        // null pageContent.
                        ApiCacheProxy.withProxy(VideoApi::class.java) { api ->
                            api.getChannelContent(page.num, page.size, channel.channelId, 0,
                                    11, 0)
                        }
                    }
                }
                .map { PagedList.create(it.data.result) { bean -> Album.fromBeanWithChannel(bean, channel) } }
    }

    /**
     * If no item has type 2, albums get a null channel; a type-2 tag that is not a Channel throws
     * ClassCastException.
     */
    override fun loadAlbumsByFilter(pageInfo: PagedList.PageInfo2?, vararg filterItem: FilterItem): Flowable<PagedList<Album>> {
        val page = pageInfo ?: PagedList.PageInfo2.getDefault()
        // Filter values are joined with commas, so items valued a and b send "a,b" and no items
        // send an empty string; the last argument is 1 only while
        // VodAppState.isAdultContentEnabled is true.
        return ServiceManager.createVodApi().getFilteredAlbums(
                page.num, page.size, VodAppState.productName,
                filterItem.joinToString(separator = ",", transform = { it.getFilterVal() }), "",
                if (VodAppState.isAdultContentEnabled) 1 else 0)
                // the filter item of type 2 carries the channel as its tag
                .map { PagedList.create(it.data.result) { bean -> Album.fromBeanWithChannel(bean, filterItem.firstOrNull { it.type == 2 }?.tag as Channel?) } }
    }

    override fun updateChannelName(channel: Channel, onlineVersion: String) {
        // apply() updates the in-memory preferences at once, so a loadChannelSubtitle subscribed
        // right after sees the new value.
        prefs.edit().putString(channel.channelId.toString(), onlineVersion).apply()
    }

    override fun loadFilteredAlbums(channel: Channel, pageInfo: PagedList.PageInfo2?): Flowable<PagedList<Album>> {
        val page = pageInfo ?: PagedList.PageInfo2.getDefault()
        // Same flow as loadAlbums, but the first request goes to getChannelContentCached.
        return ServiceManager.createVodApi().getChannelContentCached(
                page.num, page.size, channel.channelId, 0,
                11, 0)
                .doOnNext {
                    // nothing came back: request the content again through the proxy
                    if (it.data.result?.pageContent.isNullOrEmpty()) {
                        ApiCacheProxy.withProxy(VideoApi::class.java) { api ->
                            api.getChannelContent(page.num, page.size, channel.channelId, 0,
                                    11, 0)
                        }
                    }
                }
                .map { PagedList.create(it.data.result) { bean -> Album.fromBeanWithChannel(bean, channel) } }
    }

    override fun loadSubscribedAlbums(channel: Channel, pageInfo: PagedList.PageInfo2?): Flowable<PagedList<Album>> {
        val page = pageInfo ?: PagedList.PageInfo2.getDefault()
        // Same flow again, with getChannelContentRemote as the first request.
        return ServiceManager.createVodApi().getChannelContentRemote(
                page.num, page.size, channel.channelId, 0,
                11, 0)
                .doOnNext {
                    // nothing came back: request the content again through the proxy
                    if (it.data.result?.pageContent.isNullOrEmpty()) {
                        ApiCacheProxy.withProxy(VideoApi::class.java) { api ->
                            api.getChannelContent(page.num, page.size, channel.channelId, 0,
                                    11, 0)
                        }
                    }
                }
                .map { PagedList.create(it.data.result) { bean -> Album.fromBeanWithChannel(bean, channel) } }
    }

    override fun loadChannelTitle(channel: Channel): Flowable<String> {
        // Emits the version of the column's channel whose operationTagId equals channelId; a null
        // result, no match or a null version all emit an empty string.
        return ServiceManager.createVodApi().getChannelsCached(channel.columnId, 0)
                .map { it.data.result?.firstOrNull { it.operationTagId == channel.channelId }?.version?:"" }
    }

    override fun loadChannelSubtitle(channel: Channel): Flowable<String> {
        // The preference is read at each subscription, not when this method is called, and one
        // value is emitted before completion; a channel never stored yields an empty string.
        return Flowable.create({
            it.onNext(prefs.getString(channel.channelId.toString(), "") ?: "")
            it.onComplete()
        }, BackpressureStrategy.BUFFER)
    }
}
