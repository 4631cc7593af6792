package com.callara.vod.presenter

import android.os.Handler
import android.os.Looper

/**
 * Returns a new Handler bound to the main looper on each call, for posting work to the UI thread.
 */
object MainHandlerFactory : () -> Handler {
    override fun invoke(): Handler = Handler(Looper.getMainLooper())
}
