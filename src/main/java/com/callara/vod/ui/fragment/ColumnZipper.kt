package com.callara.vod.ui.fragment

import com.callara.vod.player.PlayerTrackInfo

/**
 * Combines the two inputs into a Pair, list first and track second.
 */
private object ColumnZipper : m.a.b0.b<List<PlayerTrackInfo>, PlayerTrackInfo, Pair<List<PlayerTrackInfo>, PlayerTrackInfo>> {
    override fun a(
        t1: List<PlayerTrackInfo>,
        t2: PlayerTrackInfo
    ): Pair<List<PlayerTrackInfo>, PlayerTrackInfo> = t1 to t2
}
