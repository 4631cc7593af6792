/*
 * Singleton placeholder Channel with fixed values: ids and type -1, empty strings, and displayType
 * 5.
 */
package com.callara.vod.contract

import com.callara.vod.entity.FilterItem
import com.xyz.module.vod.album.Channel

object DefaultChannel : Channel {
    override val columnId: Int get() = -1

    override val displayType: Int get() = 5

    override val name: String get() = ""

    override val channelType: Int get() = 0

    override val type: Int get() = -1

    override val poster: String get() = ""

    override val localizedName: String get() = ""

    override val subtitle: String get() = ""

    override val rank: Int get() = 0

    override val seq: Int get() = -1

    override val channelId: Int get() = -1

    /**
     * Because the object is a singleton, this one mutable list is shared by every holder of
     * DefaultChannel.
     */
    val filterItems = mutableListOf<FilterItem>()
}
