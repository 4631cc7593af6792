/*
 * Checks two behaviours of the app's activity lifecycle callbacks and reads the process end from
 * TestVodApp.exitStatus, which stays null until a refused exit is recorded. The first test seeds
 * an image so a new window can show it. The second points the key at nothing. Each then steps
 * activity controllers and checks that the status appears only at the expected step.
 */
package com.callara.vod

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import com.xyz.base.utils.cache.CacheManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** J02: VodApp's lifecycle handling: product background on each window, process end on leaving the app. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLifecycleTest {

    private val app get() = RuntimeEnvironment.getApplication() as TestVodApp

    @Test
    fun windowGetsTheCachedProductImageAndLeavingTheForegroundEndsTheProcess() {
        val image = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        CacheManager.getInstance("vod").put("bg-1", image)
        // The preference holds the cache key that the window background is looked up by, so both
        // are set before any activity is created.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("product_bg_key", "bg-1").commit()

        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val background = controller.get().window.decorView.background
        assertTrue(background.toString(), background is BitmapDrawable)
        // Pixel (2,1) lies inside the 4x3 bitmap, so reading red shows that the cached image
        // itself was used.
        assertEquals(Color.RED, (background as BitmapDrawable).bitmap.getPixel(2, 1))
        assertNull(app.exitStatus)

        controller.pause().stop()
        // Stopping the only started activity leaves nothing in the foreground, and status 0 is
        // recorded here.
        assertEquals(0, app.exitStatus)
    }

    @Test
    fun missingImageClearsTheKeyAndTheLastDestroyedActivityEndsTheProcess() {
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("product_bg_key", "gone").commit()
        val first = Robolectric.buildActivity(Activity::class.java).create()
        val second = Robolectric.buildActivity(Activity::class.java).create()
        // The stale key is overwritten with an empty string, not removed.
        assertEquals("", app.getSharedPreferences("config", Context.MODE_PRIVATE).getString("product_bg_key", null))

        first.destroy()
        // Destroying one of two created activities must not end the process.
        assertNull(app.exitStatus)
        second.destroy()
        assertEquals(0, app.exitStatus)
    }
}
