/*
 * Rx error fallback that replaces any failure with an empty track-info list and drops the error.
 */
package com.callara.vod.presenter

import com.callara.vod.player.PlayerTrackInfo
import io.reactivex.functions.Function

object EmptyListOnError : Function<Throwable, List<PlayerTrackInfo>> {
    override fun apply(it: Throwable): List<PlayerTrackInfo> = emptyList()
}
