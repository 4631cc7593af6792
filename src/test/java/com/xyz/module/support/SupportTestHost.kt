package com.xyz.module.support

import org.robolectric.shadows.ShadowLooper

/** Waiting for the app's worker threads in these tests (the start-up itself is TestVodApp's). */
object SupportTestHost {
    /** Lets worker threads (network, download, Rx delays) run while the main looper is idled. */
    fun waitFor(seconds: Int = 20, done: () -> Boolean): Boolean {
        repeat(seconds * 20) {
            ShadowLooper.idleMainLooper()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }
}
