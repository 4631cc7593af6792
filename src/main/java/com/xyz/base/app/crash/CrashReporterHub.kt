package com.xyz.base.app.crash

import android.content.Context

/**
 * Reporters run in the order added; with none added, report does nothing. An exception from one
 * reporter stops the ones after it.
 */
object CrashReporterHub : ThrowableReporter {

    private val reporters: MutableList<ThrowableReporter> by lazy { mutableListOf() }

    override fun report(throwable: Throwable) {
        for (reporter in reporters) {
            reporter.report(throwable)
        }
    }

    fun init(context: Context) {

    }

    fun addReporter(reporter: ThrowableReporter) {
        // Duplicates are found by equals, so adding the same reporter twice keeps one entry.
        if (!reporters.contains(reporter)) {
            reporters += reporter
        }
    }

}
