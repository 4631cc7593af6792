/*
 * Window listener that treats key presses and window focus changes as user activity. Each one
 * restarts the idle countdown.
 */
package com.xyz.module.support

import android.app.Application
import android.view.KeyEvent
import android.view.Window
import com.xyz.module.support.window.WindowListenerAdapter

class UserActivityWatcher(private val application: Application): WindowListenerAdapter() {
    override fun onKeyEvent(window: Window, keyEvent: KeyEvent) {
        // Only ACTION_DOWN counts, so one key press resets the timer once rather than on both down
        // and up.
        if (keyEvent.action == KeyEvent.ACTION_DOWN) {
            NoUserOptTimer.scheduleTimeout(application)
        }
    }

    override fun onWindowFocusChanged2(window: Window, hasFocus: Boolean) {
        NoUserOptTimer.scheduleTimeout(application)
    }
}
