package com.xyz.module.support

import android.content.Context
import android.provider.Settings
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.exception.InitException
import com.alibaba.android.arouter.launcher.ARouter
import com.xyz.base.service.ServiceInitialContentProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The host's part for these tests (VodApp is not in the build yet): the service layer's start-up
 * provider, the backend stand-in, and ARouter's route list, which it reads from the APK's dex files
 * on a device and from its own cache here.
 */
object SupportTestHost {
    fun start(): Context {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        Robolectric.setupContentProvider(ServiceInitialContentProvider::class.java)
        StubServer.start()
        try {
            ARouter.getInstance().destroy()
            LogisticsCenter.suspend()
        } catch (e: InitException) {
        }
        val pkg = "com.alibaba.android.arouter.routes"
        val routes = SupportTestHost::class.java.classLoader!!.getResources(pkg.replace('.', '/')).toList()
            .filter { it.protocol == "file" }
            .flatMap { File(it.toURI()).list()!!.filter { n -> n.endsWith(".class") } }
            .map { "$pkg.${it.removeSuffix(".class")}" }.toSet()
        @Suppress("DEPRECATION")
        val info = app.packageManager.getPackageInfo(app.packageName, 0)
        app.getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE).edit()
            .putStringSet("ROUTER_MAP", routes)
            .putString("LAST_VERSION_NAME", info.versionName)
            .putInt("LAST_VERSION_CODE", @Suppress("DEPRECATION") info.versionCode)
            .commit()
        ARouter.setExecutor(object : ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue()) {
            override fun execute(command: Runnable) = command.run()
        })
        ARouter.init(app)
        return app
    }

    /** Lets worker threads (network, download, Rx delays) run while the main looper is idled. */
    fun waitFor(seconds: Int = 20, done: () -> Boolean): Boolean {
        repeat(seconds * 20) {
            ShadowLooper.idleMainLooper()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }
}
