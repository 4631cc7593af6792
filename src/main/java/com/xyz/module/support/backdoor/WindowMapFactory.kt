/*
 * Function object used as a lazy initializer; each call returns a new empty map from windows to
 * their interceptors.
 */
package com.xyz.module.support.backdoor

import android.view.Window

internal object WindowMapFactory: () -> MutableMap<Window, WindowInterceptor.CallbackProxyInterceptor> {
    override fun invoke(): MutableMap<Window, WindowInterceptor.CallbackProxyInterceptor> {
        return mutableMapOf()
    }
}
