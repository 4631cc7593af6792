/*
 * Error consumer for Rx subscriptions that only prints the throwable's stack trace.
 */
package com.callara.vod.presenter

import io.reactivex.functions.Consumer

object ChannelErrorLogger : Consumer<Throwable> {
    override fun accept(it: Throwable) = it.printStackTrace()
}
