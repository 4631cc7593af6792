/*
 * Watches the windows of an application's activities by replacing each window's callback with a
 * dynamic proxy. After register, each activity's window is wrapped when the activity is created
 * and restored when it is destroyed. The proxy first replays every callback on one shared
 * dispatcher, which hands key, touch, attach, detach, content and focus events to the listeners.
 * It then forwards the same call to the original callback, whose result is the one returned. The
 * dispatcher's window is set just before each replay, so listeners receive the window the event
 * came from.
 */
package com.xyz.module.support.window

import android.app.Activity
import android.app.Application
import android.os.Bundle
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
import java.lang.reflect.Method
import java.lang.reflect.Proxy

object WindowMonitor {

    /**
     * Each event arrives with the window it came from. WindowListenerAdapter supplies empty
     * defaults for all of these except onKeyEvent.
     */
    interface WindowListener {
        fun onWindowAttached(window: Window)
        fun onWindowDetached(window: Window)
        fun onWindowFocusChanged2(window: Window, hasFocus: Boolean)
        fun onTouchEvent(window: Window, event: MotionEvent)
        fun onContentChanged2(window: Window)
        fun onKeyEvent(window: Window, event: KeyEvent)
    }

    /**
     * Maps each wrapped window to the handler that holds its original callback, which unwrap needs
     * to restore it. The entry also stops a window from being wrapped twice.
     */
    private val windowMap: HashMap<Window, CallbackProxyHandler> by lazy { HashMap<Window, CallbackProxyHandler>() }
    private val activityCallbacks: ActivityCallbacks by lazy { ActivityCallbacks() }
    /**
     * One dispatcher serves every window, so its window is set around each call rather than stored
     * per window.
     */
    private val dispatcher: WindowCallbackDispatcher by lazy { WindowCallbackDispatcher() }
    /**
     * Because this is a set, adding the same listener again has no further effect.
     */
    private val listeners: HashSet<WindowListener> by lazy { HashSet<WindowListener>() }

    fun addListener(callback: WindowListener) {
        listeners.add(callback)
    }

    /**
     * Unregistering first keeps repeated calls from adding the lifecycle callbacks more than once.
     * Activities created before this call are not wrapped unless attach is called for them.
     */
    fun register(application: Application) {
        unregister(application)
        application.registerActivityLifecycleCallbacks(activityCallbacks)
    }

    fun unregister(application: Application) {
        application.unregisterActivityLifecycleCallbacks(activityCallbacks)
    }

    fun attach(activity: Activity) {
        wrap(activity.window)
    }

    fun detach(activity: Activity) {
        unwrap(activity.window)
    }

    fun wrap(window: Window) {
        if (windowMap[window] == null) {
            windowMap[window] = CallbackProxyHandler(window, window.callback).apply {
                // The proxy implements only Window.Callback, so window.callback no longer exposes
                // any other interface the original callback implemented.
                window.callback = Proxy.newProxyInstance(CallbackProxyHandler::class.java.classLoader,
                    arrayOf(Window.Callback::class.java), this) as Window.Callback
            }
        }
    }

    /**
     * Does nothing for a window that was never wrapped; otherwise it puts the saved callback back.
     * Any callback set on the window in the meantime is overwritten.
     */
    fun unwrap(window: Window) {
        windowMap.remove(window)?.let {
            window.callback = it.callback
        }
    }

    /**
     * The proxy discards every return value from this class, so the constant true and null results
     * have no effect on the window.
     */
    private class WindowCallbackDispatcher : Window.Callback {

        private var window: Window? = null
        fun setWindow(window: Window?) {
            this.window = window
        }

        override fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean {
            return true
        }

        override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
            // window is a mutable property, so it cannot be smart-cast and needs !! inside the
            // lambda. The null check covers calls made outside a proxy replay.
            if (null != window && null != event)
                listeners.forEach { it.onKeyEvent(window!!, event) }
            return true
        }

        override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean {
            return true
        }

        override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?): Boolean {
            return true
        }

        override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
            if (null != window && null != event)
                listeners.forEach { it.onTouchEvent(window!!, event) }
            return true
        }

        override fun dispatchTrackballEvent(event: MotionEvent?): Boolean {
            return true
        }

        override fun onActionModeFinished(mode: ActionMode?) {

        }

        override fun onActionModeStarted(mode: ActionMode?) {

        }

        override fun onAttachedToWindow() {
            if (null != window)
                listeners.forEach { it.onWindowAttached(window!!) }
        }

        override fun onContentChanged() {
            if (null != window)
                listeners.forEach { it.onContentChanged2(window!!) }
        }

        override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean {
            return true
        }

        override fun onCreatePanelView(featureId: Int): View? {
            return null
        }

        override fun onDetachedFromWindow() {
            if (null != window)
                listeners.forEach { it.onWindowDetached(window!!) }
        }

        override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {
            return true
        }

        override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
            return true
        }

        override fun onPanelClosed(featureId: Int, menu: Menu) {

        }

        override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
            return true
        }

        override fun onSearchRequested(): Boolean {
            return true
        }

        override fun onSearchRequested(event: SearchEvent?): Boolean {
            return true
        }

        override fun onWindowAttributesChanged(params: WindowManager.LayoutParams?) {

        }

        override fun onWindowFocusChanged(hasFocus: Boolean) {
            if (null != window)
                listeners.forEach { it.onWindowFocusChanged2(window!!, hasFocus) }
        }

        override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? {
            return null
        }

        override fun onWindowStartingActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
            return null
        }
    }

    // Passes every window callback to the dispatcher first, then to the original callback.
    private class CallbackProxyHandler(private val window: Window, val callback: Window.Callback) :
        InvocationHandler {
        /**
         * A null or empty args array is invoked with no arguments; any other args array is spread
         * into the call. An exception from the dispatcher or a listener is caught and printed, so
         * the original callback still runs. An exception from the original callback is not caught
         * here. hashCode, equals and toString on the proxy also arrive here and are answered by
         * the original callback.
         */
        override fun invoke(proxy: Any?, method: Method?, args: Array<out Any?>?): Any? {
            return if (null == args || args.isEmpty()) {
                try {
                    dispatcher.setWindow(window)
                    method?.invoke(dispatcher)
                    dispatcher.setWindow(null)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                method?.invoke(callback)
            } else {
                try {
                    dispatcher.setWindow(window)
                    method?.invoke(dispatcher, *args)
                    dispatcher.setWindow(null)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                method?.invoke(callback, *args)
            }
        }
    }

    /**
     * Wraps each activity's window when the activity is created and restores it when the activity
     * is destroyed, so windowMap does not keep destroyed windows.
     */
    private class ActivityCallbacks : com.xyz.base.app.ActivityLifecycleCallbacksAdapter() {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            attach(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
            detach(activity)
        }
    }

}
