/*
 * Shows a channel list, preselecting index 0 unless told otherwise, and reports selections.
 */
package com.callara.vod.contract

import com.xyz.module.vod.album.Channel

interface ChannelListView {
    fun showChannelList(channels: List<Channel>, selectedIndex: Int = 0)
    fun onItemSelected(selectedIndex: Int)
}
