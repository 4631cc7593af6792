/*
 * Data source for search: a hint, a mutable sort type, hot keys, history keywords and paged search
 * results.
 */
package com.callara.vod.contract

import io.reactivex.Flowable
import com.callara.vod.entity.PageInfo
import com.callara.vod.entity.SearchKey
import com.xyz.base.app.mvp.Model
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Column

interface SearchModel : Model {
    val searchHint: String
    var sortType: Int

    fun loadHotSearchKeys(): Flowable<MutableList<SearchKey>>
    fun loadHistoryKeywords(): Flowable<MutableList<String>>
    /**
     * column may be null, while page and pageSize choose which slice of results comes back.
     */
    fun searchPage(
        column: Column?,
        keyword: String,
        page: Int,
        pageSize: Int
    ): Flowable<PageInfo<Album>>
}
