/*
 * Presenter contract for search that reacts to keyword, sort, query and column changes, starts
 * searches, loads results and exposes the current page index.
 */
package com.callara.vod.contract

import com.xyz.base.app.mvp.Presenter
import com.xyz.module.vod.album.Column

interface SearchPresenter : Presenter {
    fun onKeywordChanged(keyword: String)
    fun onSortChanged(order: Int)
    fun onQueryChanged(query: String)
    fun onColumnChanged(column: Column?)
    fun onSearchStart()

    fun searchWithKeyword(column: Column?, keyword: String)

    fun load()
    val currentPageIndex: Int
}
