package com.xyz.module.auth

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.service.InterceptorService
import com.alibaba.android.arouter.launcher.ARouter
import com.xyz.module.auth.ui.AuthService
import com.xyz.module.auth.ui.BridgeActivity
import com.xyz.module.auth.ui.SvcLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** J11: the login interceptor both ways, the expiry timer, and the online check against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginGateTest {
    @Before
    fun setUp() = AuthTestHost.start()

    @After
    fun tearDown() = AuthTestHost.stop()

    /** Runs ARouter's interceptor chain (the registered interceptors) for a route that is not exempt. */
    private fun intercept(): String {
        var outcome = ""
        ARouter.getInstance().navigation(InterceptorService::class.java)
            .doInterceptions(Postcard("/vod/svc_main", "vod"), object : InterceptorCallback {
                override fun onContinue(postcard: Postcard) { outcome = "continue" }
                override fun onInterrupt(exception: Throwable?) { outcome = "interrupt" }
            })
        return outcome
    }

    @Test
    fun loggedOutRouteGoesToLoginAndPassesOnceLoggedIn() {
        assertEquals("interrupt", intercept())
        val login = AuthTestHost.nextStarted()!!
        assertEquals(SvcLoginActivity::class.java.name, login.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)

        AuthTestHost.login()
        assertEquals("continue", intercept())
        assertNull(AuthTestHost.nextStarted())
    }

    @Test
    fun sessionExpiryOpensTheExpiredPrompt() {
        AuthTestHost.login(maxAgeSeconds = 5)
        AuthTestHost.idleFor(4_900)
        assertNull(AuthTestHost.nextStarted())
        AuthTestHost.idleFor(200)
        val expired = AuthTestHost.nextStarted()!!
        assertEquals(BridgeActivity::class.java.name, expired.component?.className)
        assertEquals(0, expired.getIntExtra("what", -1))
        // a new session cancels the old schedule
        AuthTestHost.login(maxAgeSeconds = 5)
        AuthManager.loginResult = null
        AuthTestHost.idleFor(6_000)
        assertNull(AuthTestHost.nextStarted())
    }

    @Test
    fun onlineCheckPollsTheStandInEveryTenMinutes() {
        Robolectric.buildService(AuthService::class.java).create().get()
        LocalBroadcastManager.getInstance(AuthTestHost.app)
            .sendBroadcast(Intent("com.xyz.module.auth.START_CHECK_LOGIN_CHANGE"))
        AuthTestHost.idleFor(0)
        assertEquals(Duration.ofMinutes(10), nextPollIn())
        // the stand-in refuses with "not authorised": not a login change, so no prompt opens and polling goes on
        Thread.sleep(1_000)
        AuthTestHost.idleFor(0)
        assertNull(AuthTestHost.nextStarted())
        AuthTestHost.idleFor(Duration.ofMinutes(10).toMillis())
        assertEquals(Duration.ofMinutes(10), nextPollIn())
    }

    /** The time to the main looper's next task, once the tasks that replies of the app's other start-up calls post now have run. */
    private fun nextPollIn(): Duration {
        val looper = shadowOf(Looper.getMainLooper())
        // read once per check: a reply arriving between a check and a second reading posts a task due now
        var next = Duration.ZERO
        AuthTestHost.waitFor { next = looper.nextScheduledTaskTime - Duration.ofMillis(SystemClock.uptimeMillis()); next > Duration.ZERO }
        return next
    }
}
