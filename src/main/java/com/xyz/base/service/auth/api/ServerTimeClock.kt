/*
 * Estimates server time by storing the last server timestamp together with the elapsedRealtime at
 * which it was set. On each read it adds the time elapsed since then.
 */
package com.xyz.base.service.auth.api

import android.os.SystemClock

object ServerTimeClock {
    private var lastElapsedRealtime: Long = SystemClock.elapsedRealtime()
    private var serverTimeMillis: Long? = null

    /**
     * Returns null until setServerTime is first called. For example, a time set to 1,000,000 and
     * read 5,000 ms later gives 1,005,000.
     */
    fun getServerTime(): Long? {
        return serverTimeMillis?.let {
            val elapsedTimeMillis = SystemClock.elapsedRealtime() - lastElapsedRealtime
            it + elapsedTimeMillis
        }
    }

    /**
     * Integer division truncates, so 1,005,999 becomes 1,005.
     */
    fun getServerTimeSeconds(): Long? = getServerTime()?.div(1000)

    fun setServerTime(time: Long) {
        val systemUptime = SystemClock.elapsedRealtime()

        serverTimeMillis = time
        lastElapsedRealtime = SystemClock.elapsedRealtime()
    }

}
