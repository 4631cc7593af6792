/*
 * A function object that returns a new main-looper Handler on each call.
 */
package com.callara.vod.ui.activity

import android.os.Handler
import android.os.Looper

object MainHandlerFactory : () -> Handler {
    override fun invoke(): Handler {
        return Handler(Looper.getMainLooper())
    }
}
