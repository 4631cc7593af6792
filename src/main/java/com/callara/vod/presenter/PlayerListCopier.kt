package com.callara.vod.presenter

import com.callara.vod.player.PlayerTrackInfo
import io.reactivex.functions.Function

/**
 * Rx mapper returning a new list that holds the same track-info objects.
 */
object PlayerListCopier : Function<List<PlayerTrackInfo>, List<PlayerTrackInfo>> {
    override fun apply(it: List<PlayerTrackInfo>): List<PlayerTrackInfo> = it.toList()
}
