package com.callara.vod.presenter

import com.callara.vod.player.PlayerTrackInfo
import io.reactivex.functions.Predicate

/**
 * Rx predicate that keeps only track infos whose getTrackType() returns 4.
 */
object VideoTrackFilter : Predicate<PlayerTrackInfo> {
    override fun test(t: PlayerTrackInfo): Boolean = t.getTrackType() == 4
}
