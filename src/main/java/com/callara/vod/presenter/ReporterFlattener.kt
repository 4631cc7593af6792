/*
 * Rx flatMap function that emits each EventInfo of a list as its own Flowable item, in list order.
 */
package com.callara.vod.presenter

import com.xyz.base.reporter.model.EventInfo
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

object ReporterFlattener : Function<List<EventInfo>, Publisher<out EventInfo>> {
    override fun apply(it: List<EventInfo>): Publisher<out EventInfo> = Flowable.fromIterable(it)
}
