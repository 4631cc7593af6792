/*
 * Idle timer. start hooks every window through the monitor with a watcher that resets the
 * countdown on user input, then starts the first countdown. If the countdown runs out, the prompt
 * activity is launched on the main thread.
 */
package com.xyz.module.support

import android.app.Application
import android.content.Context
import android.os.Handler
import com.xyz.module.support.window.WindowMonitor

object NoUserOptTimer {

    private val mainHandlerLazy: Handler by lazy(MainHandlerFactory)

    private val handler
        get() = mainHandlerLazy

    fun start(application: Application) {
        val monitor = WindowMonitor
        monitor.register(application)
        monitor.addListener(UserActivityWatcher(application))
        scheduleTimeout(application)
    }

    internal fun scheduleTimeout(context: Context) {
        // Removes this handler's pending prompt task, so only one countdown is ever queued.
        handler.removeCallbacksAndMessages(null)
        // The resource gives minutes. For example, 5 gives 5 * 60 * 1000 = 300000 ms.
        val mills = context.resources.getInteger(R.integer.no_opt_timeout_min) * 60 * 1000L
        handler.postDelayed(ShowPromptTask(context), mills)
    }
}
