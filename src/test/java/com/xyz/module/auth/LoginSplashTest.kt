package com.xyz.module.auth

import android.app.Activity
import android.widget.TextView
import com.xyz.module.auth.AuthTestHost.app
import com.xyz.module.auth.AuthTestHost.waitFor
import com.xyz.module.auth.account.AccountManager
import com.xyz.module.auth.model.StbCredentials
import com.xyz.module.auth.ui.StarterActivity
import com.xyz.module.auth.ui.StbLoginActivity
import com.xyz.module.auth.ui.SvcAuthActivity
import com.xyz.module.auth.ui.SvcLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J01 (auth part) and J06: the launcher routes to the login splash, whose refused login lands on activation. */
@RunWith(RobolectricTestRunner::class)
class LoginSplashTest {
    @Before
    fun setUp() = AuthTestHost.start()

    @After
    fun tearDown() = AuthTestHost.stop()

    @Test
    fun starterRoutesToTheLoginPageWhenNoLicenceIsStored() {
        Robolectric.buildActivity(StarterActivity::class.java).setup()
        AuthTestHost.idleFor(100)
        assertEquals(SvcLoginActivity::class.java.name, AuthTestHost.nextStarted()?.component?.className)
        assertFalse(AuthManager.isLoggedIn)
    }

    @Test
    fun svcLoginIsRefusedAndLandsOnActivation() {
        val login = Robolectric.buildActivity(SvcLoginActivity::class.java).setup()
        val message = login.get().findViewById<TextView>(R.id.tv_loading_txt)
        waitFor { message.text.startsWith("[E100021]") }
        AuthTestHost.idleFor(2_000)
        val next = AuthTestHost.nextStarted()!!
        assertEquals(SvcAuthActivity::class.java.name, next.component?.className)
        assertTrue(next.getStringExtra("prompt")!!.contains(app.getString(R.string.not_authorized_for_use)))
        assertFalse(AuthManager.isLoggedIn)
    }

    @Test
    fun stbLoginWithAStoredAccountIsRefusedAndLandsOnActivation() {
        AccountManager.init(app)
        AccountManager.saveAccount(StbCredentials.create("user01", "123456", "", "svc_vod"))
        val login = Robolectric.buildActivity(StbLoginActivity::class.java).setup()
        val message = login.get().findViewById<TextView>(R.id.tv_loading_txt)
        waitFor { message.text.startsWith("[E100021]") }
        AuthTestHost.idleFor(2_000)
        assertEquals(SvcAuthActivity::class.java.name, AuthTestHost.nextStarted()?.component?.className)
        assertFalse(AuthManager.isLoggedIn)
    }

    @Test
    fun activationDeferredInTheBackgroundOpensOnceOverLaterResumes() {
        val login = Robolectric.buildActivity(SvcLoginActivity::class.java).setup()
        val message = login.get().findViewById<TextView>(R.id.tv_loading_txt)
        waitFor { message.text.startsWith("[E100021]") }
        login.pause()
        Robolectric.buildActivity(Activity::class.java).setup()
        AuthTestHost.idleFor(2_000)
        login.resume()
        assertEquals(SvcAuthActivity::class.java.name, AuthTestHost.nextStarted()?.component?.className)
        login.pause().resume()
        assertNull(AuthTestHost.nextStarted())
    }
}
