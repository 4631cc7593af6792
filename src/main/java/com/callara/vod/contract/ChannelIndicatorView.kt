/*
 * View contract showing channel indicators with the selected channels, and optionally albums
 * grouped under Int keys.
 */
package com.callara.vod.contract

import com.callara.vod.entity.Indicator
import com.xyz.base.app.mvp.MvpView
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Channel

interface ChannelIndicatorView : MvpView {
    fun showIndicators(
        indicators: List<Indicator>,
        selectedChannels: List<Channel>,
    )

    /**
     * The body is empty by default, so implementers need not override it.
     */
    fun showChannelContent(
        indicators: List<Indicator>,
        channels: List<Channel>,
        map: Map<Int, List<Album>>,
    ){}
}
