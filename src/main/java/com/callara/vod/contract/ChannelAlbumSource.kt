/*
 * Model contract that loads one page of a channel's albums, given page number and size, wrapped in
 * PageInfo.
 */
package com.callara.vod.contract

import com.callara.vod.entity.PageInfo
import com.xyz.base.app.mvp.Model
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Channel
import io.reactivex.Flowable

interface ChannelAlbumSource : Model {
    fun loadChannelAlbums(col: Channel, page: Int, pageSize: Int): Flowable<PageInfo<Album>>
}
