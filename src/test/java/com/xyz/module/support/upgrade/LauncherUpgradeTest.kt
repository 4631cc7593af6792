package com.xyz.module.support.upgrade

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.xyz.base.utils.AppUtils2
import com.xyz.module.support.R
import com.xyz.module.support.SupportTestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import stubs.server.StubServer
import java.io.File

/**
 * A device runs each app start in a new process; FileProvider keeps the paths of the first start's data folder.
 * Its own sandbox (the package below exists nowhere) makes the start-up here the process's first, as on a device.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.xyz.module.support.upgrade.launcher"])
class LauncherUpgradeTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** J40: a launcher start checks, downloads and verifies the APK, then prompts to install it through svc_support. */
    @Test
    fun launcherStartDownloadsAndPromptsToInstall() {
        StubServer.start()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        ShadowStatFs.registerStats(File(app.filesDir, "upgrade"), 100000, 100000, 100000)
        Robolectric.buildActivity(Activity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
        var prompt: Intent? = null
        assertTrue(SupportTestHost.waitFor { prompt = nextStarted(); prompt != null })
        assertEquals(TvUpgradePromptActivity::class.java.name, prompt!!.component!!.className)
        val apk = prompt!!.getStringExtra("apkFile")!!
        assertEquals(2L, AppUtils2.getApkVersionCode(app, apk))

        val activity = Robolectric.buildActivity(TvUpgradePromptActivity::class.java, prompt).setup().get()
        assertEquals("1.1    2", activity.findViewById<TextView>(R.id.tv_ver_info).text.toString())
        assertEquals("Faster start-up.", activity.findViewById<TextView>(R.id.tv_upgrade_log).text.toString())
        activity.findViewById<Button>(R.id.btn_upgrade).performClick()
        val install = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("com.callara.vod.svc_support", install.data!!.authority)
        assertEquals("application/vnd.android.package-archive", install.type)
    }
}
