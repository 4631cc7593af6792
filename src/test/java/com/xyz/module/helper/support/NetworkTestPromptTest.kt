/*
 * Checks NetworkTestPrompt, which counts stalls and shows a popup on an activity's decor view, and
 * InspectionHelper, which opens the tester app. installTester registers a handler for the
 * inspection action so the package manager can resolve it. One test records five stalls, then
 * follows the prompt's test button to the intent it starts. The other shows that nothing opens
 * without a handler, and that a dismissed prompt stays hidden.
 */
package com.xyz.module.helper.support

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class NetworkTestPromptTest {

    /**
     * Registers a fake activity for the NETWORK_INSPECTION action with the shadow package manager.
     * MATCH_CATEGORY_EMPTY makes it a valid match for an intent that has no categories.
     */
    private fun installTester() {
        val info = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.xyz.tester"; name = "com.xyz.tester.InspectionActivity" }
            match = IntentFilter.MATCH_CATEGORY_EMPTY
        }
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .addResolveInfoForIntent(Intent("com.xyz.tester.NETWORK_INSPECTION"), info)
    }

    /** J44: the fifth stall within the window shows the prompt; "test" opens the tester app with the payload. */
    @Test
    fun fifthStallShowsPromptAndOpensInspection() {
        installTester()
        val activity = Robolectric.setupActivity(Activity::class.java)
        val prompt = NetworkTestPrompt(activity.window.decorView)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        repeat(4) { prompt.recordAndMaybeShow("vod|p|u|0|1") }
        // Four identical records stay below the count that triggers the prompt, so no popup exists
        // yet.
        assertNull(app.latestPopupWindow)
        prompt.recordAndMaybeShow("vod|p|u|0|1")
        val popup = app.latestPopupWindow
        assertTrue(popup.isShowing)

        // The looper is idled after the click so that posted work, the dismissal and the launch,
        // has run before the checks.
        popup.contentView.findViewById<android.view.View>(R.id.btn_go_test).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(popup.isShowing)
        // The launch can go through either the activity or the application context, so both
        // shadows are checked.
        val started = shadowOf(activity).nextStartedActivity ?: app.nextStartedActivity
        assertNotNull(started)
        assertEquals("com.xyz.tester.NETWORK_INSPECTION", started.action)
        assertEquals("vod|p|u|0|1", started.getStringExtra("testPayload"))
        // The string given to recordAndMaybeShow is passed on unchanged as testPayload, with
        // autoStart set to true.
        assertTrue(started.getBooleanExtra("autoStart", false))
    }

    /** A dismissed prompt is not shown again in this process; without a tester app nothing opens. */
    @Test
    fun dismissedPromptStaysHiddenAndNoTesterMeansNoLaunch() {
        val activity = Robolectric.setupActivity(Activity::class.java)
        // No handler is registered in this test, so openInspection returns false.
        assertFalse(InspectionHelper.openInspection(activity, true, "x"))
        val prompt = NetworkTestPrompt(activity.window.decorView)
        // Calling showPrompt directly with null and -1 shows the popup without counting any
        // stalls.
        prompt.showPrompt(null, -1)
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        prompt.dismissPrompt()
        // Five more records would normally reach the threshold, but after dismissPrompt the popup
        // stays hidden.
        repeat(5) { prompt.recordAndMaybeShow() }
        assertFalse(popup.isShowing)
    }
}
