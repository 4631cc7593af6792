package com.xyz.module.support

import android.content.Intent
import com.callara.vod.ui.activity.AlbumPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * A device runs each app start in a new process; HdmiHelper keeps the receiver of the first start. Its own sandbox
 * (the package below exists nowhere) makes the start-up here the process's first, as on a device.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.xyz.module.support.hdmi"])
class HdmiHelperTest {

    private fun plug(state: Boolean) {
        RuntimeEnvironment.getApplication().sendBroadcast(Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", state))
        ShadowLooper.idleMainLooper()
    }

    /** J45: on the player page a plug-in does nothing and an unplug finishes the page; repeats of a state are dropped. */
    @Test
    fun unplugFinishesThePlayerPage() {
        val page = Robolectric.buildActivity(AlbumPlayerActivity::class.java).setup().get()
        plug(true)
        assertFalse(page.isFinishing)
        plug(false)
        assertTrue(page.isFinishing)

        val states = mutableListOf<Boolean>()
        HdmiHelper.setStateListener { states += it }
        plug(false)
        plug(true)
        assertEquals(listOf(true), states)
    }
}
