package com.xyz.module.support

import android.app.Activity
import android.view.KeyEvent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.xyz.module.support.dialog.MessageDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * A device runs each app start in a new process; the idle timer's window listeners hold the application of the start
 * that added them. Its own sandbox (the package below exists nowhere) makes the start-up here the process's first.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.xyz.module.support.idle"])
class IdlePromptTest {

    /** J41: after no_opt_timeout_min idle minutes the restart-or-exit prompt shows; a key press restarts the timer. */
    @Test
    fun idleTimeoutShowsPromptAndKeyPressRestartsTimer() {
        val app = RuntimeEnvironment.getApplication()
        val minutes = app.resources.getInteger(R.integer.no_opt_timeout_min).toLong()
        val activity = Robolectric.setupActivity(Activity::class.java)
        ShadowLooper.idleMainLooper(minutes - 1, TimeUnit.MINUTES)
        activity.window.callback.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN))
        ShadowLooper.idleMainLooper(minutes - 1, TimeUnit.MINUTES)
        assertNull(shadowOf(app).nextStartedActivity)

        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES)
        val prompt = shadowOf(app).nextStartedActivity
        assertEquals(NoUserOptPromptActivity::class.java.name, prompt.component!!.className)

        val promptActivity = Robolectric.buildActivity(NoUserOptPromptActivity::class.java, prompt).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as MessageDialog
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.no_user_opt_pls_restart), dialog.findViewById<TextView>(R.id.tv_msg).text.toString())
        val buttons = dialog.findViewById<LinearLayout>(R.id.ll_btn_container)
        assertEquals(app.getString(R.string.restart), (buttons.getChildAt(0) as Button).text.toString())
        assertEquals(app.getString(R.string.close), (buttons.getChildAt(1) as Button).text.toString())
        dialog.onBackPressed()
        promptActivity.onBackPressed()
        assertTrue(dialog.isShowing)
        assertFalse(promptActivity.isFinishing)
    }
}
