package com.callara.vod.contract

import com.callara.vod.entity.FilterSet
import com.xyz.base.app.mvp.MvpView
import com.xyz.module.vod.album.Album

/**
 * View for the filter page, exposing the current page, keyword, year filter and selected filter to the
 * presenter.
 */
interface FilterView : MvpView {
    fun showFilterSets(filterSets: MutableList<FilterSet>)

    val currentPage: Int
    val keyword: String
    val yearFilter: String
    val selectedFilter: String

    fun clearFilters()
    fun showAlbums(albums: List<Album>)
    fun appendAlbums(albums: List<Album>)
    /**
     * onRetry defaults to null, so an error can be shown without a retry action.
     */
    fun showListError(error: Throwable, onRetry: (() -> Unit)? = null)

    companion object

    fun showLoading(loading: Boolean)
}
