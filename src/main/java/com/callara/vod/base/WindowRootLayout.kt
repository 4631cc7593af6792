/*
 * Frame layout used as a popup root. It hands key, touch and window-focus events to listeners set
 * through IEventListenable before normal dispatch, and takes itself out of focus search lists.
 */
package com.callara.vod.base

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.xyz.base.utils.AppUtils

class WindowRootLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IEventListenable {

    private var focusChangeListener: ((Boolean) -> Unit)? = null
    private var keyEventListener: ((KeyEvent) -> Boolean)? = null
    private var touchEventListener: ((MotionEvent) -> Boolean)? = null

    /**
     * Example: a listener returning true ends the event there, and the children never get it. A
     * null listener counts as false, so super dispatch runs and its result is returned. A canceled
     * event first calls AppUtils.fixWindowFocus on this layout.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.isCanceled) {
            AppUtils.fixWindowFocus(this, true)
        }
        return keyEventListener?.invoke(event)
            ?: false || super.dispatchKeyEvent(event)
    }

    /**
     * Same short-circuit as for keys: a true listener result keeps the touch from the children.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean =
        touchEventListener?.invoke(ev) ?: false || super.dispatchTouchEvent(ev)

    /**
     * The focus listener runs after the framework's own handling.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        focusChangeListener?.invoke(hasWindowFocus)
    }

    override fun setFocusListener(func: ((Boolean) -> Unit)?) {
        focusChangeListener = func
    }

    override fun setKeyListener(func: ((KeyEvent) -> Boolean)?) {
        keyEventListener = func
    }

    override fun setMotionListener(func: ((MotionEvent) -> Boolean)?) {
        touchEventListener = func
    }

    // Keeps this root layout itself out of the focusable views
    override fun addFocusables(views: ArrayList<View>?, direction: Int, focusableMode: Int) {
        // Entries identical by reference to this layout are removed from the caller's list before
        // super appends its focusables.
        if (views != null) {
            val iterator = views.iterator()
            val removingList = mutableListOf<View>()
            while (iterator.hasNext()) {
                val view = iterator.next()
                if (view === this) {
                    iterator.remove()
                    removingList.add(view)
                }
            }
        }

        super.addFocusables(views, direction, focusableMode)
    }

    override fun addFocusables(views: ArrayList<View>?, direction: Int) {
        // Same removal for the overload without a focusable mode.
        if (views != null) {
            val iterator = views.iterator()
            val removingList = mutableListOf<View>()
            while (iterator.hasNext()) {
                val view = iterator.next()
                if (view === this) {
                    iterator.remove()
                    removingList.add(view)
                }
            }
        }

        super.addFocusables(views, direction)
    }
}
