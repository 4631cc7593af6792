/*
 * Pairs a list of track infos with one track info, as a combiner function for RxJava streams.
 */
package com.callara.vod.ui.fragment

import com.callara.vod.player.PlayerTrackInfo
import io.reactivex.functions.BiFunction

private object ColumnZipper : BiFunction<List<PlayerTrackInfo>, PlayerTrackInfo, Pair<List<PlayerTrackInfo>, PlayerTrackInfo>> {
    override fun apply(
        t1: List<PlayerTrackInfo>,
        t2: PlayerTrackInfo
    ): Pair<List<PlayerTrackInfo>, PlayerTrackInfo> = t1 to t2
}
