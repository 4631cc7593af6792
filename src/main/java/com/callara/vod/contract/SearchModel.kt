package com.callara.vod.contract

import com.callara.vod.entity.PageInfo
import com.callara.vod.entity.SearchKey
import com.xyz.base.app.mvp.Model
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Column

interface SearchModel : Model {
    val searchHint: String
    /**
     * A var, so the chosen sort type stays on the model between searches.
     */
    var sortType: Int

    fun loadHotSearchKeys(): m.a.e<MutableList<SearchKey>>
    fun loadHistoryKeywords(): m.a.e<MutableList<String>>
    /**
     * Fetches one page of results for keyword within column, using the given page and pageSize.
     */
    fun searchPage(
        column: Column,
        keyword: String,
        page: Int,
        pageSize: Int
    ): m.a.e<PageInfo<Album>>
}
