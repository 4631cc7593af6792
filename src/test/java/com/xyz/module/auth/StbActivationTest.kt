package com.xyz.module.auth

import android.content.Intent
import android.os.Build
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.xyz.module.auth.AuthTestHost.app
import com.xyz.module.auth.AuthTestHost.toast
import com.xyz.module.auth.AuthTestHost.waitFor
import com.xyz.module.auth.ui.StbAuthActivity
import com.xyz.module.auth.ui.fragment.StbAuthFragment
import com.xyz.module.auth.ui.fragment.StbGuideFragment
import com.xyz.module.auth.ui.fragment.StbInfoFragment
import com.xyz.module.auth.ui.fragment.StbRestoreFragment
import com.xyz.module.auth.view.AuthKeyboardPopup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J05: the STB activation host with its guide, on-screen-keyboard code entry, account restore and device info. */
@RunWith(RobolectricTestRunner::class)
class StbActivationTest {
    @Before
    fun setUp() = AuthTestHost.start()

    @After
    fun tearDown() = AuthTestHost.stop()

    private fun open(what: Int) = Robolectric.buildActivity(
        StbAuthActivity::class.java, Intent(app, StbAuthActivity::class.java).putExtra("what", what)
    ).setup().get()

    private inline fun <reified T : Fragment> StbAuthActivity.fragment(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().single()

    private fun submitCode(activity: StbAuthActivity, code: String) {
        val view = activity.fragment<StbAuthFragment>().requireView()
        view.findViewById<TextView>(R.id.edt_auth_code).text = code
        view.findViewById<android.view.View>(R.id.fic_ok).performClick()
    }

    @Test
    fun guideLeadsToCodeEntryWhoseRegistrationIsRefused() {
        val guide = open(0)
        assertNotNull(guide.fragment<StbInfoFragment>())
        guide.fragment<StbGuideFragment>().requireView().findViewById<android.view.View>(R.id.fic_auth).performClick()
        val next = AuthTestHost.nextStarted()!!
        assertEquals(StbAuthActivity::class.java.name, next.component?.className)
        assertEquals(2, next.getIntExtra("what", -1))

        val auth = Robolectric.buildActivity(StbAuthActivity::class.java, next).setup().get()
        submitCode(auth, "AB12-CD34")
        waitFor { toast() == "[E100804]" + auth.getString(R.string.illegal_acode) }
    }

    @Test
    fun restoreSendsTheAccountAndShowsTheRefusal() {
        val restore = open(1)
        val view = restore.fragment<StbRestoreFragment>().requireView()
        view.findViewById<TextView>(R.id.edt_username).text = "user01"
        view.findViewById<TextView>(R.id.edt_password).text = "secret99"
        view.findViewById<android.view.View>(R.id.fic_ok).performClick()
        waitFor { toast() == restore.getString(R.string.account_or_pwd_err) }
    }

    @Test
    fun infoShowsTheDeviceAndItsLocation() {
        val view = open(0).fragment<StbInfoFragment>().requireView()
        waitFor { view.findViewById<TextView>(R.id.tv_ip).text.isNotEmpty() }
        assertEquals(Build.MODEL, view.findViewById<TextView>(R.id.tv_model).text.toString())
        assertEquals("127.0.0.1", view.findViewById<TextView>(R.id.tv_ip).text.toString())
        assertTrue(view.findViewById<TextView>(R.id.tv_area).text.contains("Madrid"))
        waitFor { view.findViewById<TextView>(R.id.tv_device).text.isNotEmpty() }
        assertEquals("-", view.findViewById<TextView>(R.id.tv_user_account).text.toString())
    }

    @Test
    fun keyboardBindsAFieldWithoutAHint() {
        val activity = open(0)
        val keyboard = AuthKeyboardPopup(activity)
        keyboard.bindEditText(EditText(activity))
        assertEquals(activity.getString(R.string.pls_input), keyboard.contentView.findViewById<EditText>(R.id.edt_input).hint.toString())
    }
}
