/*
 * Function object used as a lazy initializer; each call returns a new Handler bound to the main
 * looper.
 */
package com.xyz.module.support

import android.os.Handler
import android.os.Looper

internal object MainHandlerFactory: () -> Handler {

    override fun invoke() = Handler(Looper.getMainLooper())
}
