/*
 * Checks that Glide, as the app's modules configure it, picks OkHttpUrlLoader first for a GlideUrl
 * and decodes a poster from the stub server into a 60 by 90 bitmap.
 */
package com.xyz.base.app

import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.xyz.base.app.image.glide.OkHttpUrlLoader
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/** J39: Glide, set up by the app's modules, loads a poster from the stand-in through the app's OkHttp client. */
@RunWith(RobolectricTestRunner::class)
class GlideOkHttpTest {

    @Test
    fun posterLoadsThroughTheAppsOkHttpClient() {
        StubServer.start()
        val app = RuntimeEnvironment.getApplication()
        val url = StubServer.baseUrl + "media/img/poster_red.png"
        val loaders = Glide.get(app).registry.getModelLoaders(GlideUrl(url))
        assertTrue(loaders.toString(), loaders.first() is OkHttpUrlLoader)

        val target = Glide.with(app).asBitmap().load(url).submit()
        // Glide completes the future through the main looper, and only this test thread idles that
        // looper. So the blocking get runs on a worker while the loop below pumps the looper for
        // up to 20 seconds. The get after the loop throws if the load never finished.
        val pending = Executors.newSingleThreadExecutor().submit<Bitmap> { target.get(20, TimeUnit.SECONDS) }
        val deadline = System.currentTimeMillis() + 20_000
        while (!pending.isDone && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        val poster = pending.get(1, TimeUnit.SECONDS)
        assertEquals(60, poster.width)
        assertEquals(90, poster.height)
    }
}
