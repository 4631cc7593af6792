/*
 * Shows the current HH:mm time in a TextView and reposts itself every 60 seconds until stop
 * removes the pending callback.
 */
package com.callara.vod.store

import android.os.Handler
import android.widget.TextView

class ClockHandler(private val mTextView: TextView) : Handler(), Runnable {
    fun updateTime() {
        mTextView.text = formatCurrentTime()
        postDelayed(this, 60 * 1000)
    }

    fun stop() {
        removeCallbacks(this)
    }

    override fun run() = updateTime()
}
