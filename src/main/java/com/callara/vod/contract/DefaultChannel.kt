package com.callara.vod.contract

import com.callara.vod.entity.FilterItem
import com.xyz.module.vod.album.Channel

/**
 * Placeholder channel. ChannelPresenterFactory sends it to FilterPresenter and every other channel
 * to ChannelLoadPresenter. Its ids are -1 and its text fields are empty.
 */
object DefaultChannel : Channel {
    override fun getColumnId(): Int {
        return -1
    }

    override fun getDisplayType(): Int {
        return 5
    }

    override fun getName(): String {
        return ""
    }

    override fun getChannelType(): Int {
        return 0
    }

    override fun getType(): Int {
        return -1
    }

    override fun getPoster(): String {
        return ""
    }

    override fun getLocalizedName(): String {
        return ""
    }

    override fun getSubtitle(): String {
        return ""
    }

    override fun getRank(): Int {
        return 0
    }

    override fun getSeq(): Int {
        return -1
    }

    override fun getChannelId(): Int {
        return -1
    }

    /**
     * Mutable list on a singleton, so its contents persist across every use of DefaultChannel.
     */
    val filterItems = mutableListOf<FilterItem>()
}
