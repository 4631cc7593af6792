package com.callara.vod.contract

import com.callara.vod.entity.FilterItem
import com.xyz.module.vod.album.Channel

/**
 * Placeholder channel. ChannelPresenterFactory sends it to FilterPresenter and every other channel
 * to ChannelLoadPresenter. Its ids are -1 and its text fields are empty.
 */
object DefaultChannel : Channel {
    override val columnId: Int
        get() {
            return -1
        }

    override val displayType: Int
        get() {
            return 5
        }

    override val name: String
        get() {
            return ""
        }

    override val channelType: Int
        get() {
            return 0
        }

    override val type: Int
        get() {
            return -1
        }

    override val poster: String
        get() {
            return ""
        }

    override val localizedName: String
        get() {
            return ""
        }

    override val subtitle: String
        get() {
            return ""
        }

    override val rank: Int
        get() {
            return 0
        }

    override val seq: Int
        get() {
            return -1
        }

    override val channelId: Int
        get() {
            return -1
        }

    /**
     * Mutable list on a singleton, so its contents persist across every use of DefaultChannel.
     */
    val filterItems = mutableListOf<FilterItem>()
}
