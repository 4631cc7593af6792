/*
 * Model contract that supplies filter sets and loads album pages filtered by tag, sort and order.
 */
package com.callara.vod.contract

import com.callara.vod.entity.FilterSet
import com.callara.vod.entity.PageInfo
import com.xyz.base.app.mvp.Model
import com.xyz.module.vod.album.Album
import io.reactivex.Flowable

interface FilterSource :Model {
    fun loadFilteredAlbums(paging: Int,size: Int, tag: String,sort: String, order: String): Flowable<PageInfo<Album>>

    fun getFilterSets(): Flowable<MutableList<FilterSet>>
}
