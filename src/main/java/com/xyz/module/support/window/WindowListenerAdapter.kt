/*
 * Gives empty bodies for five of WindowListener's six callbacks, so subclasses override only what
 * they need. onKeyEvent has no body here, so every concrete subclass must implement it.
 */
package com.xyz.module.support.window

import android.view.MotionEvent
import android.view.Window

abstract class WindowListenerAdapter : WindowMonitor.WindowListener {
    override fun onWindowAttached(window: Window) {
    }

    override fun onWindowDetached(window: Window) {
    }

    override fun onWindowFocusChanged2(window: Window, hasFocus: Boolean) {
    }

    override fun onTouchEvent(window: Window, event: MotionEvent) {
    }

    override fun onContentChanged2(window: Window) {
    }
}
