/*
 * Pulls two fields out of a pipe-separated businessData string.
 */
package com.callara.vod.presenter

import com.xyz.base.reporter.model.EventInfo
import io.reactivex.functions.Function

object ReporterItemMapper : Function<EventInfo, Pair<String, Int>> {
    /**
     * For "a|b|c|d|e|f|7|x": "f" (sixth field, must exist) and 7 (second-to-last field, else 0).
     */
    override fun apply(it: EventInfo): Pair<String, Int> = Pair(
        it.businessData.split("|").get(5),
        it.businessData.substringBeforeLast("|", "0").substringAfterLast("|").toIntOrNull() ?: 0
    )
}
