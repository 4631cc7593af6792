/*
 * Hooks a window's callback so that key sequences can be detected on it. Registry methods keep at
 * most one interceptor per window: a repeat call reuses the existing one, so a window is never
 * wrapped twice. Unhooking removes the entry, puts the original callback back and clears the
 * detector's listeners.
 */
package com.xyz.module.support.backdoor

import android.app.Activity
import android.view.Window
import java.lang.reflect.Proxy

interface WindowInterceptor {

    fun listenForKeySequence(keys: IntArray, detectFunc: (Int) -> Unit)

    class CallbackProxyInterceptor(private val window: Window): WindowInterceptor {

        private val detectorLazy: BackdoorKeyDetector by lazy(DetectorFactory)
        // Declared before the init block, so the original callback is read before init replaces it
        // with the proxy.
        private var originalCallback: Window.Callback = window.callback
        private val detector
            get() = detectorLazy

        override fun listenForKeySequence(keys: IntArray, detectFunc: (Int) -> Unit) {
            detector.registerSequence(keys.copyOf(), detectFunc)
        }

        init {
            // The proxy implements only Window.Callback and sends every call through the
            // forwarder, which calls the original callback after the detector.
            window.callback = Proxy.newProxyInstance(window.javaClass.classLoader,
                arrayOf(Window.Callback::class.java),
                CallbackForwarder(originalCallback, detector)) as Window.Callback
        }

        fun restore() {
            window.callback = originalCallback
            detector.clear()
        }
    }

    companion object InterceptorRegistry {
        private val windowMapLazy: MutableMap<Window, CallbackProxyInterceptor> by lazy(WindowMapFactory)
        private val interceptors get() = windowMapLazy

        fun interceptActivity(activity: Activity): WindowInterceptor {
            return interceptWindow(activity.window)
        }

        fun unhookActivity(activity: Activity) {
            unhookWindow(activity.window)
        }

        fun interceptWindow(window: Window): WindowInterceptor {
            val map = interceptors
            // Entries keep a strong reference to the window until unhookWindow removes them.
            val interceptor = map[window] ?: CallbackProxyInterceptor(window).apply { map[window] = this }
            return interceptor
        }

        fun unhookWindow(window: Window) {
            val map = interceptors
            // Does nothing for a window that was never intercepted or was already unhooked.
            val interceptor = map.remove(window)
            if (interceptor != null) {
                interceptor.restore()
            }
        }
    }
}
