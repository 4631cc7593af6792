/*
 * Sends each search key to a plain activity's window. It then checks, through Robolectric's record
 * of started activities, that the search page starts with voice search requested and that the
 * sending screen finishes.
 */
package com.callara.vod

import android.app.Activity
import android.view.KeyEvent
import com.callara.vod.ui.activity.AlbumSearchActivity
import com.xyz.module.auth.AuthManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J03: the SEARCH and VOICE_ASSIST keys open the search page from any screen (VodAppState's window key hook). */
@RunWith(RobolectricTestRunner::class)
class SearchKeyTest {

    @After
    fun logOut() {
        // Resets the login set by DetailTestSupport.logIn, so later tests in the same JVM start
        // logged out.
        AuthManager.loginResult = null
    }

    @Test
    fun searchKeysOpenTheSearchPageAndCloseTheScreenTheyCameFrom() {
        DetailTestSupport.logIn()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        for (key in intArrayOf(KeyEvent.KEYCODE_SEARCH, KeyEvent.KEYCODE_VOICE_ASSIST)) {
            val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
            screen.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))
            val started = app.nextStartedActivity
            assertEquals(AlbumSearchActivity::class.java.name, started?.component?.className)
            assertTrue(started!!.getBooleanExtra("toVoiceSearch", false))
            assertTrue(screen.isFinishing)
            // Clears the record, so the next key's check reads only the activity that key started.
            app.clearNextStartedActivities()
        }
    }
}
