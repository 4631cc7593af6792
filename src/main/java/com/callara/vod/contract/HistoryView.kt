/*
 * View contract that displays history entries grouped under String keys; its companion opens the
 * history page.
 */
package com.callara.vod.contract

import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.xyz.base.app.mvp.MvpView
import com.xyz.module.vod.album.AlbumHistory

interface HistoryView : MvpView {
    companion object ROUTER {
        fun navigateToHistory(context: Context?) {
            // The new-task flag allows the route to start without an Activity context.
            ARouter.getInstance().build("/vod/history")
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .navigation(context)
        }
    }

    /**
     * 更新历史记录
     */
    fun showHistory(history: Map<String, List<AlbumHistory>>)
}
