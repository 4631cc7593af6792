/*
 * Supplies data for the channel and filter pages: the channels of a column, and album pages loaded
 * per channel, by filter items, filtered or subscribed. It also loads channel titles and subtitles
 * and updates a channel name.
 */
package com.callara.vod.contract

import io.reactivex.Flowable
import com.callara.vod.entity.FilterItem
import com.xyz.base.app.mvp.Model
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Channel
import com.xyz.module.vod.album.Column
import com.xyz.module.vod.album.PagedList

/**
 * Data source for channels and albums on the filter page; each load returns a Flowable of its
 * result.
 */
interface FilterModel : Model {
    fun loadChannels(column: Column): Flowable<MutableList<Channel>>

    fun loadAlbums(channel: Channel, pageInfo: PagedList.PageInfo2?): Flowable<PagedList<Album>>

    /**
     * filters is a vararg, so callers may pass zero or more FilterItem values or spread an array
     * with the * operator.
     */
    fun loadAlbumsByFilter(
        pageInfo: PagedList.PageInfo2?,
        vararg filters: FilterItem
    ): Flowable<PagedList<Album>>

    /**
     * The only member here that returns nothing; it changes a channel's name instead of loading
     * data.
     */
    fun updateChannelName(channel: Channel, name: String)

    fun loadFilteredAlbums(
        album: Channel,
        pageInfo: PagedList.PageInfo2?
    ): Flowable<PagedList<Album>>

    fun loadSubscribedAlbums(
        channel: Channel,
        pageInfo: PagedList.PageInfo2?
    ): Flowable<PagedList<Album>>

    fun loadChannelTitle(channel: Channel): Flowable<String>

    fun loadChannelSubtitle(channel: Channel): Flowable<String>
}
