package com.xyz.module.auth

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.xyz.base.service.auth.bean.LoginResultBean
import com.xyz.base.utils.DefaultDeviceIdSource
import com.xyz.base.utils.DeviceIdProvider
import com.xyz.module.auth.account.AccountManager
import com.xyz.module.auth.model.AuthSession
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import java.time.Duration

/**
 * What the auth screens' tests add to the app's own start (VodApp through TestVodApp): the backend stand-in, the
 * requested permissions granted, and no session or STB account left from another test.
 */
object AuthTestHost {
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun start() {
        StubServer.start()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
            ?.let { shadowOf(app).grantPermissions(*it) }
        AuthManager.loginResult = null
        // the account store outlives a test (static, device-wide storages): start each one without an STB account
        AccountManager.saveAccount(null)
    }

    /** Leaves no process-wide state behind for other tests: the stand-in this test started, the default device-id source. */
    fun stop() {
        StubServer.stop()
        DeviceIdProvider.setImpl(DefaultDeviceIdSource())
    }

    /** A session as the login reply gives it, set through AuthManager's own setter. */
    fun login(maxAgeSeconds: Int = 3600, product: String = "svc_vod") {
        AuthManager.loginResult = AuthSession.createFromBean(LoginResultBean().apply {
            userId = 7
            maxAge = maxAgeSeconds.toString()
            validDays = listOf(LoginResultBean.ValidDaysBean().apply { productCode = product; validDays = 30 })
        })
    }

    /** Runs the main looper until the condition holds (replies arrive from the I/O threads). */
    fun waitFor(timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun nextStarted(from: Activity? = null): Intent? =
        if (from != null) shadowOf(from).nextStartedActivity else shadowOf(app).nextStartedActivity
}
