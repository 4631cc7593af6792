/*
 * View contract that displays the favorite albums; its companion opens the favorites page.
 */
package com.callara.vod.contract

import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.xyz.base.app.mvp.MvpView
import com.xyz.module.vod.album.Album

interface FavoriteView : MvpView {
    companion object ROUTER {
        fun navigateToFavorite(context: Context?) {
            // FLAG_ACTIVITY_NEW_TASK lets the route start from a non-Activity context, such as the
            // application context.
            ARouter.getInstance().build("/vod/favorite")
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .navigation(context)
        }
    }

    /**
     * 更新收藏
     */
    fun showFavorites(favorite: List<Album>)
}
