/*
 * Opens the auth bridge the way the app does, through its ARouter route with a what extra, and
 * reads the MessageDialog it shows for each prompt. It also checks that the bridge finishes when
 * no known prompt is given. A third test checks that the banned page fills in the device's IP,
 * location, version, MAC and help image. AuthTestHost starts the stub server and clears the
 * session before each test, then stops the server after it.
 */
package com.xyz.module.auth

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.xyz.module.auth.AuthTestHost.app
import com.xyz.module.auth.AuthTestHost.waitFor
import com.xyz.module.auth.ui.BannedActivity
import com.xyz.module.auth.ui.BridgeActivity
import com.xyz.module.support.dialog.MessageDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** J09 bridge prompts (`/auth/page/tv/empty?what=…`) and J10 the banned page. */
@RunWith(RobolectricTestRunner::class)
class BridgeAndBannedTest {
    @Before
    fun setUp() = AuthTestHost.start()

    @After
    fun tearDown() = AuthTestHost.stop()

    /** Opens the bridge as the app does, through its route, and returns the prompt's text. */
    private fun prompt(what: Int): Pair<BridgeActivity, String> {
        ARouter.getInstance().build("/auth/page/tv/empty").withInt("what", what).navigation(app)
        // Navigating with the application context records the started intent on the application's
        // shadow, which nextStarted() reads when given no activity. The !! fails the test if the
        // route started nothing.
        val intent: Intent = AuthTestHost.nextStarted()!!
        val bridge = Robolectric.buildActivity(BridgeActivity::class.java, intent).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as MessageDialog
        return bridge to dialog.findViewById<TextView>(com.xyz.module.support.R.id.tv_msg).text.toString()
    }

    @Test
    fun eachPromptShowsItsMessage() {
        assertTrue(prompt(0).second.startsWith(app.getString(R.string.auth_expired)))
        assertTrue(prompt(1).second.startsWith(app.getString(R.string.account_login_changed)))
        val (_, illegal) = prompt(2)
        assertTrue(illegal.startsWith(app.getString(R.string.illegal_network_and_change)))
        assertTrue(illegal.contains("1.0(1)"))
        val (bridge, almost) = prompt(3)
        assertEquals(app.getString(R.string.auth_almost_expired), almost)
        // The almost-expired prompt's first button closes the bridge, so the activity is finishing
        // after the click.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(com.xyz.module.support.R.id.ll_btn_container)
            .let { (it as android.view.ViewGroup).getChildAt(0).performClick() }
        assertTrue(bridge.isFinishing)
    }

    @Test
    fun withoutAKnownPromptTheBridgeCloses() {
        // With no what extra at all, the bridge finishes during setup.
        val bridge = Robolectric.buildActivity(BridgeActivity::class.java, Intent(app, BridgeActivity::class.java)).setup().get()
        assertTrue(bridge.isFinishing)
    }

    @Test
    fun bannedPageShowsTheDeviceItsLocationAndTheHelpImage() {
        val banned = Robolectric.buildActivity(BannedActivity::class.java).setup().get()
        val ip = banned.findViewById<TextView>(R.id.tv_ip)
        // The IP and location are filled in after setup, so the main looper runs until the IP text
        // appears. The help image below is awaited the same way.
        waitFor { ip.text.isNotEmpty() }
        assertEquals("127.0.0.1", ip.text.toString())
        assertTrue(banned.findViewById<TextView>(R.id.tv_locale).text.contains("Madrid Madrid Spain"))
        assertEquals("1.0", banned.findViewById<TextView>(R.id.tv_ver_name).text.toString())
        waitFor { banned.findViewById<ImageView>(R.id.iv_cs_qrcode).drawable != null }
        assertFalse(banned.findViewById<TextView>(R.id.tv_mac).text.isEmpty())
    }
}
