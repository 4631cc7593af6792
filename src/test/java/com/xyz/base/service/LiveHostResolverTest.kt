package com.xyz.base.service

import com.xyz.base.service.auth.api.ServerTimeClock
import com.xyz.base.service.dispatch2.LiveHostResolver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import android.provider.Settings
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer

/** J36: play-URL hosts from the dispatch service, reused while the token is valid by server time. */
@RunWith(RobolectricTestRunner::class)
class LiveHostResolverTest {

    @Test
    fun dispatchAnswerIsReusedUntilItsTokenExpires() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        Robolectric.setupContentProvider(ServiceInitialContentProvider::class.java)
        StubServer.start()
        val playUrl = StubServer.baseUrl + "media/hls/clip.m3u8"
        ServerTimeClock.setServerTime(System.currentTimeMillis())
        val urls = LiveHostResolver.resolveUrls(playUrl).blockingFirst()
        assertEquals(1, urls.size)
        assertTrue(urls[0], urls[0].startsWith("http://127.0.0.1:${StubServer.port}/media/hls/clip.m3u8?token=st="))
        StubServer.stop()
        try {
            // still valid by server time: no request
            assertEquals(urls, LiveHostResolver.resolveUrls(playUrl).blockingFirst())
            // a day later the token has expired: a new dispatch is needed, and the server is down
            ServerTimeClock.setServerTime(System.currentTimeMillis() + 24 * 3600 * 1000L)
            assertTrue(runCatching { LiveHostResolver.resolveUrls(playUrl).blockingFirst() }.isFailure)
        } finally {
            Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        Robolectric.setupContentProvider(ServiceInitialContentProvider::class.java)
        StubServer.start()
        }
    }
}
