/*
 * Invocation handler behind the window-callback proxy. Each proxied call runs first on this object
 * and then on the wrapped original callback, and the original's result is what the window
 * receives. The overrides here only observe: key and touch dispatches are handed to the detector,
 * and every other method does nothing. The detector therefore sees each event before the original
 * callback, whether or not the original consumes it.
 */
package com.xyz.module.support.backdoor

import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class CallbackForwarder(
    private val windowCallback: Window.Callback,
    private val backdoorDetector: BackdoorKeyDetector
) : InvocationHandler, Window.Callback {

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event != null) {
            backdoorDetector.onKeyEvent(event)
        }
        // invoke discards this value, so returning false here never stops an event from reaching
        // the original callback.
        return false
    }

    override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean = false

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            backdoorDetector.onTouchEvent(event)
        }
        return false
    }

    override fun dispatchTrackballEvent(event: MotionEvent?): Boolean = false

    override fun onWindowFocusChanged(hasFocus: Boolean) { }

    override fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean = false

    override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?): Boolean = false

    override fun onCreatePanelView(featureId: Int): View? = null

    override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean = false

    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean = false

    override fun onMenuOpened(featureId: Int, menu: Menu): Boolean = false

    override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean = false

    override fun onWindowAttributesChanged(params: WindowManager.LayoutParams?) { }

    override fun onContentChanged() { }

    override fun onPanelClosed(featureId: Int, menu: Menu) { }

    override fun onSearchRequested(): Boolean = false

    override fun onSearchRequested(searchEvent: SearchEvent?): Boolean = false

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? = null

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? = null

    override fun onActionModeStarted(mode: ActionMode?) { }

    override fun onActionModeFinished(mode: ActionMode?) { }

    override fun onAttachedToWindow() { }

    override fun onDetachedFromWindow() { }

    /**
     * An exception thrown by either target comes out wrapped in InvocationTargetException.
     */
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    override fun invoke(proxy: Any?, method: Method?, args: Array<out Any>?): Any? {
        // Methods with no arguments can arrive with null or empty args, so they are called without
        // spreading.
        return if (args != null && args.isNotEmpty()) {
            method?.invoke(this, *args)
            // As the branch's last expression, the original callback's result becomes the proxy's
            // return value.
            method?.invoke(windowCallback, *args)
        } else {
            method?.invoke(this)
            method?.invoke(windowCallback)
        }
    }

}
