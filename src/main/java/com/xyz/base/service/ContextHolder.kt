/*
 * Holds a weak Context to read the mock auth retcode; setContext must run first, or lateinit
 * access throws.
 */
package com.xyz.base.service

import android.content.Context
import java.lang.ref.WeakReference

object ContextHolder {

    private lateinit var weakReference: WeakReference<Context>

    fun setContext(context: Context) {
        weakReference = WeakReference(context)
    }

    fun getMockAuthRetcode(): String? {
        return weakReference.get()?.resources?.getString(R.string.mock_auth_retcode)
    }

}
