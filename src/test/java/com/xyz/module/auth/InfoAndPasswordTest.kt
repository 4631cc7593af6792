/*
 * Tests the account info page and the password page with its change-password dialog. The info page
 * shows the MAC address, the logged-in user id, the version, and product rows that are filled in
 * after setup. The password steps run in order in one test: a wrong password is refused, then the
 * dialog changes the password and prefills it, and confirming then opens the login screen.
 */
package com.xyz.module.auth

import android.app.Dialog
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.xyz.base.utils.DeviceIdProvider
import com.xyz.module.auth.AuthTestHost.toast
import com.xyz.module.auth.AuthTestHost.waitFor
import com.xyz.module.auth.ui.InfoActivity
import com.xyz.module.auth.ui.PasswordActivity
import com.xyz.module.auth.ui.SvcLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** J07 device/account info and J08 app password with its change-password dialog. */
@RunWith(RobolectricTestRunner::class)
class InfoAndPasswordTest {
    @Before
    fun setUp() = AuthTestHost.start()

    @After
    fun tearDown() = AuthTestHost.stop()

    @Test
    fun infoShowsTheDeviceAndTheSubscribedProducts() {
        // The session sets user id 7 and product svc_vod, which the assertions below expect to see
        // on the page.
        AuthTestHost.login()
        val info = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        val products = info.findViewById<LinearLayout>(R.id.ll_product_infos)
        waitFor { products.childCount > 0 }
        assertEquals(DeviceIdProvider.getMacAddress(), info.findViewById<TextView>(R.id.tv_mac_val).text.toString())
        assertEquals("7", info.findViewById<TextView>(R.id.tv_id_val).text.toString())
        assertEquals("1.0", info.findViewById<TextView>(R.id.tv_ver_val).text.toString())
        assertEquals("Video", products.getChildAt(0).findViewById<TextView>(R.id.tv_product_name).text.toString())
        assertEquals("√", products.getChildAt(0).findViewById<TextView>(R.id.tv_product_dates).text.toString())
    }

    @Test
    fun passwordIsCheckedAndChangedThroughTheDialog() {
        val page = Robolectric.buildActivity(PasswordActivity::class.java).setup().get()
        val input = page.findViewById<EditText>(R.id.edt_pw_input)
        val confirm = page.findViewById<Button>(R.id.btn_confirm)
        input.setText("000000")
        confirm.performClick()
        assertEquals(page.getString(R.string.invaild_pw), toast())
        // A refused password clears the input, so the next entry starts empty.
        assertEquals("", input.text.toString())

        page.findViewById<TextView>(R.id.tv_change_pw).performClick()
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        // 123456 has to be accepted as the current password for the change to succeed, and 246810
        // becomes the new one.
        dialog.findViewById<EditText>(R.id.edt_old_pw).setText("123456")
        dialog.findViewById<EditText>(R.id.edt_new_pw).setText("246810")
        dialog.findViewById<Button>(R.id.btn_confirm).performClick()
        assertEquals(page.getString(R.string.set_new_password_success), toast())
        assertFalse(dialog.isShowing)
        // The dialog writes the new password into the page's input, so the next confirm checks
        // 246810.
        assertEquals("246810", input.text.toString())

        confirm.performClick()
        assertEquals(page.getString(R.string.successful), toast())
        // Opening the login screen is delayed, so the main looper's clock is advanced 300 ms
        // before reading the next started activity.
        AuthTestHost.idleFor(300)
        assertEquals(SvcLoginActivity::class.java.name, AuthTestHost.nextStarted()?.component?.className)
    }
}
