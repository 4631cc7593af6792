/*
 * Presenter contract receiving the channel the user selected.
 */
package com.callara.vod.contract

import com.xyz.base.app.mvp.Presenter
import com.xyz.module.vod.album.Channel

interface ChannelSelectView : Presenter {
    fun onChannelSelected(channelItem: Channel)
}
