package com.callara.vod.presenter

import io.reactivex.functions.Consumer

/**
 * Error consumer that discards the throwable without logging anything.
 */
object SilentErrorHandler : Consumer<Throwable> {
    override fun accept(error: Throwable) = Unit
}
