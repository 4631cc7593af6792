package com.xyz.base.service

import com.xyz.base.service.auth.api.ServerTimeClock
import com.xyz.base.service.dispatch2.LiveHostResolver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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
        // a new dispatch a second later would carry a new token: the answer is reused while valid by server time
        Thread.sleep(1100)
        assertEquals(urls, LiveHostResolver.resolveUrls(playUrl).blockingFirst())
        // a day later by server time the token has expired: a new dispatch brings a new token
        ServerTimeClock.setServerTime(System.currentTimeMillis() + 24 * 3600 * 1000L)
        val renewed = LiveHostResolver.resolveUrls(playUrl).blockingFirst()
        assertNotEquals(urls, renewed)
    }
}
