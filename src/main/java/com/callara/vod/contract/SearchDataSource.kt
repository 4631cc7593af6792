/*
 * Model contract for search. Suggestion columns and album results arrive as Flowables, while the
 * default keyword and keyword blocking are answered synchronously.
 */
package com.callara.vod.contract

import com.xyz.base.app.mvp.Model
import com.xyz.module.vod.album.Column
import com.xyz.module.vod.album.ProductInfo2
import io.reactivex.Flowable

interface SearchDataSource : Model {
    fun searchSuggestions(query: String): Flowable<MutableList<Column>>
    fun getSearchKeyword():String
    fun isKeywordBlocked(keyword: String): Boolean
    fun searchAlbums(key:String): Flowable<ProductInfo2>
}
