/*
 * Tests the upgrade service against a stub server, through the binder the service returns. setUp
 * starts the server, grants storage and phone-state permissions, allows package installs,
 * registers free space for the upgrade folder, and binds the service. It then idles once so the
 * connection hands over the binder. check requests an upgrade and turns the callback into a short
 * string. The tests cover version comparison, MD5 checking of downloads, and the forced prompt.
 */
package com.xyz.module.support.upgrade

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.xyz.module.support.SupportTestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpgradeTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set in onServiceConnected. Every test depends on setUp's idle having delivered it, and
     * reading it before then throws.
     */
    private lateinit var binder: UpgradeService.UpgradeBinder

    @Before
    fun setUp() {
        StubServer.start()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // the device's free storage, which the downloader checks before writing
        org.robolectric.shadows.ShadowStatFs.registerStats(File(app.filesDir, "upgrade"), 100000, 100000, 100000)
        // the binder the start-up's UpgradeManager was handed
        app.bindService(Intent(app, UpgradeService::class.java), object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                binder = service as UpgradeService.UpgradeBinder
            }
            override fun onServiceDisconnected(name: ComponentName?) {}
        }, Context.BIND_AUTO_CREATE)
        // Idling the main looper delivers onServiceConnected, which fills binder before any test
        // body runs.
        ShadowLooper.idleMainLooper()
    }

    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * Waits up to 20 s for one of three callbacks to set the outcome. A completed download leaves
     * the string empty, and so does a timeout.
     */
    private fun check(): String {
        var outcome = ""
        binder.checkUpgrade(object : UpgradeService.UpgradeCallback() {
            override fun onNotNewVersion() { outcome = "none" }
            override fun onNotAppOnService() { outcome = "absent" }
            override fun onDownloadCompleted(file: File) {}
            override fun onNewVersion(upgrade: Upgrade) { outcome = "new ${upgrade.versionCode} force=${upgrade.isForce}" }
        })
        SupportTestHost.waitFor { outcome.isNotEmpty() }
        return outcome
    }

    /** Only a higher version code than the installed one is offered. */
    @Test
    fun lowerOrEqualVersionIsNotOffered() {
        // The stub server offers version code 2, not forced. Once the installed version code is
        // set to 2 the offer is no longer higher, so check returns none.
        assertEquals("new 2 force=false", check())
        @Suppress("DEPRECATION")
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 2
        assertEquals("none", check())
    }

    /** A download whose MD5 differs from the server's is deleted and never handed on. */
    @Test
    fun wrongMd5IsDiscarded() {
        val url = "${StubServer.baseUrl}media/apk/vod-upgrade.apk"
        var completed: File? = null
        val callback = object : UpgradeService.UpgradeCallback() {
            override fun onNotNewVersion() {}
            override fun onNotAppOnService() {}
            override fun onDownloadCompleted(file: File) { completed = file }
            override fun onNewVersion(upgrade: Upgrade) {}
        }
        // With an MD5 that does not match, no completion callback may arrive and no file may
        // remain. The five-second wait on a condition that is never true just gives the download
        // time to finish.
        binder.download(url, "00000000000000000000000000000000", callback)
        val target = File(app.filesDir, "upgrade/upgrade.apk")
        SupportTestHost.waitFor(5) { false }
        assertEquals(null, completed)
        assertFalse(target.exists())
        // Passing null for the MD5, the same download completes and the file is handed on.
        binder.download(url, null, callback)
        assertTrue(SupportTestHost.waitFor { completed != null })
    }

    /** A forced upgrade (no force= line) can't be left with back and presses its own button after 10 s. */
    @Test
    fun forcedPromptIgnoresBackAndPressesItself() {
        // versionDescribe has no force= line, and the test relies on Upgrade.create marking such
        // an upgrade as forced.
        val bean = com.xyz.base.service.app.bean.AppBean().apply {
            bundleId = app.packageName
            version = com.xyz.base.service.app.bean.VersionBean().apply {
                versionNo = "9"; versionCode = "9"; versionUrl = "http://127.0.0.1:1/x.apk"; versionDescribe = "desc=Must"
            }
        }
        val upgrade = Upgrade.create(bean)
        assertTrue(upgrade.isForce)
        // launchPath starts the prompt activity, and its intent is taken from nextStarted to build
        // the activity.
        TvUpgradePromptActivity.launchPath(upgrade, "", null)
        val controller = Robolectric.buildActivity(TvUpgradePromptActivity::class.java, nextStarted()).setup()
        // The back press is ignored while the upgrade is forced, so the page does not finish.
        controller.get().onBackPressed()
        assertFalse(controller.get().isFinishing)
        // Idling for 11 s runs past the 10 s the prompt waits, after which it has pressed its own
        // button and is finishing.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.SECONDS)
        assertTrue(controller.get().isFinishing)
    }
}
