/*
 * Exercises hidden key sequences that open a log window and debug dialogs. AnchorActivity provides
 * its decor view as the window's anchor. press sends each key through the window callback, where
 * WindowInterceptor watches for sequences. The first test wires two sequences by hand, feeds
 * messages in, and checks the message list. The second relies on the player page's own sequences
 * to toggle the window and open the proxy and tester dialogs.
 */
package com.xyz.module.support

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.callara.vod.ui.activity.AlbumPlayerActivity
import com.xyz.module.support.backdoor.BackdoorWindow
import com.xyz.module.support.backdoor.WindowInterceptor
import com.xyz.module.support.dialog.MessageDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Gives BackdoorWindow the decor view to anchor its popup on.
 */
class AnchorActivity : Activity(), BackdoorWindow.AnchorProvider {
    override fun getAnchor(): View = window.decorView
}

@RunWith(RobolectricTestRunner::class)
class BackdoorTest {

    /**
     * Each key is sent as a down event and then an up event, in order, through the window
     * callback, so a listener hooked there sees a full key press.
     */
    private fun press(activity: Activity, vararg keys: Int) = keys.forEach {
        activity.window.callback.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, it))
        activity.window.callback.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, it))
    }

    /** J42: seven 0 keys then 3 open the log window, which lists the "BACKDOOR" messages, newest first. */
    @Test
    fun keySequenceOpensLogWindowFedByBroadcasts() {
        val activity = Robolectric.setupActivity(AnchorActivity::class.java)
        var debug = 0
        val zeros = IntArray(7) { KeyEvent.KEYCODE_0 }
        WindowInterceptor.interceptActivity(activity).apply {
            // The two sequences share the seven-zero prefix and differ only in the last key:
            // ending in 1 increments debug, and ending in 3 shows the log window.
            listenForKeySequence(zeros + KeyEvent.KEYCODE_1) { debug++ }
            listenForKeySequence(zeros + KeyEvent.KEYCODE_3) { BackdoorWindow.showFor(activity, true) }
        }
        // A message sent before the window exists is kept and listed once the window opens, which
        // makes the final list two items long.
        BackdoorWindow.sendMessage(activity, "queued before the window")

        // Seven zeros then 2 matches neither registered sequence, so no window opens and debug
        // stays 0.
        press(activity, *(zeros + KeyEvent.KEYCODE_2))
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        assertFalse(BackdoorWindow.isShowingFor(activity))
        assertEquals(0, debug)

        press(activity, *(zeros + KeyEvent.KEYCODE_3))
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        assertTrue(BackdoorWindow.isShowingFor(activity))
        BackdoorWindow.sendToCurrent("Server time >>> 1")
        ShadowLooper.idleMainLooper()

        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
            .contentView.findViewById<RecyclerView>(R.id.rcv_msg_list)
        // The two items are the message queued earlier and the one sent to the current window.
        assertEquals(2, list.adapter!!.itemCount)
        // The same prefix ending in 1 fires the other listener exactly once.
        press(activity, *(zeros + KeyEvent.KEYCODE_1))
        assertEquals(1, debug)

        // After unhooking and destroying, the window is no longer showing for this activity.
        WindowInterceptor.unhookActivity(activity)
        BackdoorWindow.destroyFor(activity)
        assertFalse(BackdoorWindow.isShowingFor(activity))
    }

    /** J42 on the player page: seven 0 keys then 3 toggle its log window, then 1 the proxy dialog, then 2 the tester dialog. */
    @Test
    fun playerPageSequencesOpenLogWindowAndProxyDialog() {
        val page = Robolectric.buildActivity(AlbumPlayerActivity::class.java).setup().get()
        // 200 ms of idle time lets the page finish starting before any keys are sent.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        val zeros = IntArray(7) { KeyEvent.KEYCODE_0 }
        assertFalse(BackdoorWindow.isShowingFor(page))
        press(page, *(zeros + KeyEvent.KEYCODE_3))
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        assertTrue(BackdoorWindow.isShowingFor(page))
        // Sending the same sequence a second time closes the window.
        press(page, *(zeros + KeyEvent.KEYCODE_3))
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        assertFalse(BackdoorWindow.isShowingFor(page))

        press(page, *(zeros + KeyEvent.KEYCODE_1))
        // The sequence ending in 1 shows a MessageDialog titled Proxy at once, with no idling
        // needed.
        val dialog = ShadowDialog.getLatestDialog() as MessageDialog
        assertTrue(dialog.isShowing)
        assertEquals("Proxy", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        dialog.dismiss()

        // seven 0 keys then 2: the tester dialog, whose confirm button opens the installed tester app
        shadowOf(page.packageManager).addResolveInfoForIntent(Intent("com.xyz.tester.NETWORK_INSPECTION"), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.xyz.tester"; name = "com.xyz.tester.InspectionActivity" }
            match = IntentFilter.MATCH_CATEGORY_EMPTY
        })
        press(page, *(zeros + KeyEvent.KEYCODE_2))
        // The first button in the tester dialog's container is its confirm button. Clicking it
        // closes the dialog and starts the inspection action.
        val tester = ShadowDialog.getLatestDialog() as MessageDialog
        (tester.findViewById<LinearLayout>(R.id.ll_btn_container).getChildAt(0) as Button).performClick()
        assertFalse(tester.isShowing)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Earlier activity starts may still be queued, so the started intents are drained until
        // one carries the inspection action.
        assertTrue(generateSequence { app.nextStartedActivity }.any { it.action == "com.xyz.tester.NETWORK_INSPECTION" })
    }
}
