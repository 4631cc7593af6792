/*
 * View contract for a channel page covering tab count, loading indicator, album list or empty
 * state; its companion routes to the page.
 */
package com.callara.vod.contract

import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.xyz.base.app.mvp.MvpView
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Channel

interface ChannelPageView : MvpView {
    companion object ROUTER {
        /**
         * Passes the channel as a Serializable extra under the key channel to /vod/channel.
         */
        fun open(channel: Channel, context: Context?) {
            ARouter.getInstance().build("/vod/channel")
                .withSerializable("channel", channel)
                .navigation(context)
        }
    }

    fun showChannelTab(size: Int)

    fun setLoading(visible: Boolean)

    fun showAlbums(albums: List<Album>)

    fun showEmpty()
}
