/*
 * Contract for a view that hands key, motion and focus events to settable listeners, each of which
 * may be null.
 */
package com.callara.vod.base

import android.view.KeyEvent
import android.view.MotionEvent

interface IEventListenable {
    fun setKeyListener(listener: ((KeyEvent) -> Boolean)?)
    fun setMotionListener(listener: ((MotionEvent) -> Boolean)?)
    fun setFocusListener(listener: ((Boolean) -> Unit)?)
}
