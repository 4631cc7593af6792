package com.callara.vod

import android.os.Looper
import android.provider.Settings
import com.xyz.base.service.ServiceInitialContentProvider
import io.reactivex.Flowable
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** Set-up and waiting shared by the search, filter, favourites, history and detail page tests. */
object DetailTestSupport {

    /** The app's start-up provider (service clients) against the running backend stand-in. */
    fun startBackend() {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        Robolectric.setupContentProvider(ServiceInitialContentProvider::class.java)
        StubServer.start()
    }

    /** Runs the main looper until [done] holds: replies arrive on io threads and are handed to the main thread. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The first item of a source that delivers on the main thread. */
    fun <T : Any> first(source: Flowable<T>): T {
        var value: T? = null
        var error: Throwable? = null
        val d = source.subscribe({ value = it }, { error = it })
        idleUntil { value != null || error != null }
        d.dispose()
        error?.let { throw it }
        return value!!
    }
}
