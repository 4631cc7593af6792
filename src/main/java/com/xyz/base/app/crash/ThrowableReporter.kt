package com.xyz.base.app.crash

/**
 * Implementations added to CrashReporterHub receive every throwable passed to its report.
 */
interface ThrowableReporter {

    fun report(throwable: Throwable)

}
