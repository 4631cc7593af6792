package com.xyz.module.support

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HdmiHelperTest {

    /** J45: an HDMI unplug broadcast reaches the state listener once; repeats are dropped. */
    @Test
    fun unplugBroadcastReachesListener() {
        val app = RuntimeEnvironment.getApplication()
        HdmiHelper.init(app)
        val states = mutableListOf<Boolean>()
        HdmiHelper.setStateListener { states += it }
        repeat(2) {
            app.sendBroadcast(Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", false))
            ShadowLooper.idleMainLooper()
        }
        app.sendBroadcast(Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true))
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(false, true), states)
    }
}
