package com.callara.vod.presenter

import io.reactivex.functions.Consumer

/**
 * Error consumer that only prints the stack trace, the same as ChannelErrorLogger.
 */
object StackTraceLogger : Consumer<Throwable> {
    override fun accept(it: Throwable) = it.printStackTrace()
}
