/*
 * View contract for a paged album list covering appending, paging and loading state, errors and
 * detail opening.
 */
package com.callara.vod.contract

import com.xyz.base.app.mvp.MvpView
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Column

interface VideoListView : MvpView {
    /**
     * 加载结束 显示空布局
     */
    fun showLoadCompleted()
    fun dismissLoading()
    fun appendAlbums(movies: List<Album>)
    fun showDetail(col: Column)
    fun setHasMore(hasMore: Boolean)
    /**
     * The default body is empty, so implementers may ignore refresh state.
     */
    fun setRefreshing(refreshing: Boolean){}
    fun showError(error: Throwable)
}
