/*
 * View contract for a column page that lists channels and paged album lists, with refresh, empty
 * and loading flags and separate error kinds. Its ROUTER companion builds the column filtering
 * fragment through ARouter.
 */
package com.callara.vod.contract

import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.xyz.base.app.mvp.MvpView
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Channel
import com.xyz.module.vod.album.Column
import com.xyz.module.vod.album.PagedList

interface ColumnView : MvpView {
    fun showChannels(channels: List<Channel>)
    fun showChannel(channel: Channel)

    fun showPage(page: PagedList<Album>)
    fun showAlbumPage(page: PagedList<Album>)
    fun setRefreshing(refresh: Boolean)
    fun setEmptyVisible(show: Boolean)
    fun setLoadingVisible(show: Boolean)

    fun showChannelError(error: Throwable)
    fun showNetworkError(error: Throwable)
    fun showLoadError(error: Throwable)
    fun showFatalError(error: Throwable)
    fun showChannelDetail(channel: Channel)

    companion object ROUTER {
        // Navigates to the fixed "/vod/page/column/filtering" route with the column as a
        // serializable extra. The cast to T is unchecked, so a type mismatch surfaces only where
        // the caller uses the result.
        fun <T> createFragment(context: Context?, column: Column): T {
            return ARouter.getInstance()
                .build("/vod/page/column/filtering")
                .withSerializable("column", column)
                .navigation(context) as T
        }
    }
}
