package com.xyz.module.auth

import android.widget.Button
import android.widget.EditText
import com.xyz.module.auth.AuthTestHost.toast
import com.xyz.module.auth.AuthTestHost.waitFor
import com.xyz.module.auth.activation.AuthFailureTracker
import com.xyz.module.auth.ui.SvcAuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** J04: the activation code typed on the svc page goes to /api/aaa/auth/r.json and the refusal is shown. */
@RunWith(RobolectricTestRunner::class)
class SvcAuthActivityTest {
    @Before
    fun setUp() = AuthTestHost.start()

    @After
    fun tearDown() = AuthTestHost.stop()

    @Test
    fun typedCodeIsSentAndTheRefusalShown() {
        val activity = Robolectric.buildActivity(SvcAuthActivity::class.java).setup().get()
        val input = activity.findViewById<EditText>(R.id.edt_input)
        input.setText("AB12CD34")
        activity.findViewById<Button>(R.id.btn_confirm).performClick()

        waitFor { toast() == activity.getString(R.string.illegal_acode) }
        // the page is given back for another try and the user stays unactivated
        waitFor { input.isEnabled }
        assertEquals("", input.text.toString())
        assertTrue(!AuthManager.isLoggedIn)
    }

    @Test
    fun fiveIllegalCodesLockThePageAndSayForHowLong() {
        val activity = Robolectric.buildActivity(SvcAuthActivity::class.java).setup().get()
        val input = activity.findViewById<EditText>(R.id.edt_input)
        val confirm = activity.findViewById<Button>(R.id.btn_confirm)
        repeat(5) {
            ShadowToast.reset()
            input.setText("BAD$it")
            confirm.performClick()
            waitFor { toast() == activity.getString(R.string.illegal_acode) && input.isEnabled }
        }
        input.setText("NEXT1")
        confirm.performClick()
        assertEquals(activity.getString(R.string.can_opt_after_x_min).replace("2699", "3"), toast())
        assertTrue(AuthFailureTracker(activity, "auth").getRemainingLock() in 170_000..180_000)
    }

    @Test
    fun unreachableBackendAsksForARetry() {
        val activity = Robolectric.buildActivity(SvcAuthActivity::class.java).setup().get()
        AuthTestHost.stop()
        activity.findViewById<EditText>(R.id.edt_input).setText("AB12CD34")
        activity.findViewById<Button>(R.id.btn_confirm).performClick()
        waitFor { toast()?.endsWith(activity.getString(R.string.fail_opt_retry)) == true }
    }
}
