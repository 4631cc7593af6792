package com.callara.vod.contract

import com.callara.vod.entity.FilterItem
import com.xyz.base.app.mvp.Model
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Channel
import com.xyz.module.vod.album.Column
import com.xyz.module.vod.album.PagedList

/**
 * Data source for channels and albums on the filter page; each load returns an m.a.e of its
 * result.
 */
interface FilterModel : Model {
    fun loadChannels(column: Column): m.a.e<MutableList<Channel>>

    fun loadAlbums(channel: Channel, pageInfo: PagedList.PageInfo2?): m.a.e<PagedList<Album>>

    /**
     * filters is vararg, so callers may pass any number of FilterItem, including none.
     */
    fun loadAlbumsByFilter(
        pageInfo: PagedList.PageInfo2?,
        vararg filters: FilterItem
    ): m.a.e<PagedList<Album>>

    /**
     * Returns nothing, so callers get no result or error signal from a rename.
     */
    fun updateChannelName(channel: Channel, name: String)

    fun loadFilteredAlbums(
        album: Channel,
        pageInfo: PagedList.PageInfo2?
    ): m.a.e<PagedList<Album>>

    fun loadSubscribedAlbums(
        channel: Channel,
        pageInfo: PagedList.PageInfo2?
    ): m.a.e<PagedList<Album>>

    fun loadChannelTitle(channel: Channel): m.a.e<String>

    fun loadChannelSubtitle(channel: Channel): m.a.e<String>
}
