/*
 * Error consumer that prints the stack trace and then sends the error to CrashReporterHub.
 */
package com.callara.vod.presenter

import com.xyz.base.app.crash.CrashReporterHub
import io.reactivex.functions.Consumer

object ErrorReporter : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
        CrashReporterHub.report(error)
    }
}
