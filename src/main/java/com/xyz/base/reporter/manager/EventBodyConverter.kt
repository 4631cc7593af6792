package com.xyz.base.reporter.manager

import com.xyz.base.reporter.model.EventInfo

/**
 * The upload body of a batch: each event's comma-joined text, quotes removed as for a single report,
 * one event a line.
 */
object EventBodyConverter {
    fun convert(list: List<EventInfo>): String = list.joinToString("\n") { it.toString().replace("\"", "") }
}
