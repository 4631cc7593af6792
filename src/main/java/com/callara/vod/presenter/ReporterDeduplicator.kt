/*
 * Keeps events whose businessData ends in a "9" field after its last '|', then keeps only the
 * first event for each timestamp.
 */
package com.callara.vod.presenter

import com.xyz.base.reporter.model.EventInfo
import io.reactivex.functions.Function

object ReporterDeduplicator : Function<List<EventInfo>, List<EventInfo>> {
    override fun apply(it: List<EventInfo>): List<EventInfo> =
        it.filter { it.businessData.substringAfterLast("|", "-1") == "9" }.distinctBy { it.timestamp }
}
