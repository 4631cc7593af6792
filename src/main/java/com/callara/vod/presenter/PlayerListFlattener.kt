package com.callara.vod.presenter

import com.callara.vod.player.PlayerTrackInfo
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

/**
 * Rx flatMap function that emits each track info of a list as its own Flowable item, in list
 * order.
 */
object PlayerListFlattener : Function<List<PlayerTrackInfo>, Publisher<out PlayerTrackInfo>> {
    override fun apply(it: List<PlayerTrackInfo>): Publisher<out PlayerTrackInfo> = Flowable.fromIterable(it)
}
