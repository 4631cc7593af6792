package com.callara.vod

import android.app.Activity
import android.app.ActivityManager
import android.app.Service
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.content.res.Resources
import android.provider.Settings
import app.proxy.cache.ProxyTestSupport
import com.alibaba.android.arouter.launcher.ARouter
import com.xyz.base.app.ActivityLifecycleCallbacksAdapter
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowStatFs
import org.xmlpull.v1.XmlPullParser
import java.security.Permission

/**
 * The host's part for ARouter: Robolectric creates this class (Test + the manifest's VodApp) in place of VodApp.
 * ARouter lists its route classes by reading the APK's dex files, which a JVM lacks; this seeds ARouter's own
 * route-map cache from the class path, then runs the real VodApp.onCreate (which calls ARouter.init).
 *
 * Android creates the manifest's content providers before Application.onCreate (the service and app set-up runs in
 * them); Robolectric leaves that out, so this does it here. Binding one of the app's own services hands over the
 * binder of that service, for an intent naming that service (Robolectric would hand over null). One JVM outlives
 * a test's Application, a device process doesn't: the proxy's process-wide parts are made new first. A device always has an ANDROID_ID (the device id falls back to it); Robolectric's settings start without one.
 * A device also knows the platform's permission definitions (read here from the framework's own manifest, for the
 * permissions the manifest asks for), reports the running task with the resumed activity in front, and has free space
 * on the app's data dir; Robolectric has none of these.
 *
 * It also plays the host's part for the process end: VodApp calls exitProcess from its lifecycle callbacks. A JVM
 * security manager refuses that exit (only when VodApp asks for it), and the refusal is recorded in [exitStatus],
 * as the host would see the process end, while the test JVM keeps running.
 */
class TestVodApp : VodApp() {

    /** The status VodApp passed to exitProcess, or null while the process is meant to run. */
    var exitStatus: Int? = null

    override fun onCreate() {
        refuseVodAppExit()
        ProxyTestSupport.newProcess()
        if (Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        }
        @Suppress("DEPRECATION")
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            val provider = Class.forName(it.name).getConstructor().newInstance() as ContentProvider
            provider.attachInfo(this, it)
            ShadowContentResolver.registerProviderInternal(it.authority, provider)
        }
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        packageManager.getPackageInfo(packageName, PackageManager.GET_SERVICES).services?.forEach {
            val type = runCatching { Class.forName(it.name) as Class<Service> }.getOrNull() ?: return@forEach
            Robolectric.buildService(type).create().get().onBind(Intent(this, type))?.let { binder ->
                shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                    Intent(this, type), ComponentName(this, type), binder)
            }
        }
        val requested = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty().toSet()
        Resources.getSystem().assets.openXmlResourceParser("AndroidManifest.xml").use { parser ->
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG || parser.name != "permission") continue
                val name = parser.getAttributeValue(ANDROID_NS, "name")
                if (name in requested) shadowOf(packageManager).addPermissionInfo(PermissionInfo().also {
                    it.name = name
                    it.packageName = "android"
                    it.protectionLevel = parser.getAttributeIntValue(ANDROID_NS, "protectionLevel", PermissionInfo.PROTECTION_NORMAL)
                })
            }
        }
        super.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacksAdapter() {
            override fun onActivityResumed(activity: Activity) = shadowOf(getSystemService(ActivityManager::class.java))
                .setTasks(listOf(ActivityManager.RunningTaskInfo().also { it.topActivity = activity.componentName }))
        })
        ShadowStatFs.registerStats(dataDir, 100000, 100000, 100000)
        ARouterRouteCache.resetIfInitialized()
        ARouterRouteCache.seed(this)
        ARouter.setExecutor(ARouterRouteCache.DirectExecutor())
        super.onCreate()
    }

    override fun registerActivityLifecycleCallbacks(callback: ActivityLifecycleCallbacks) {
        super.registerActivityLifecycleCallbacks(
            if (callback.javaClass.name.startsWith(VodApp::class.java.name + "$")) ExitObserver(callback) else callback)
    }

    private inner class ExitObserver(private val callback: ActivityLifecycleCallbacks) : ActivityLifecycleCallbacks by callback {
        override fun onActivityStopped(activity: Activity) = observe { callback.onActivityStopped(activity) }
        override fun onActivityDestroyed(activity: Activity) = observe { callback.onActivityDestroyed(activity) }

        private fun observe(block: () -> Unit) {
            try {
                block()
            } catch (e: SecurityException) {
                exitStatus = e.message?.removePrefix(EXIT_REFUSED)?.toIntOrNull() ?: throw e
            }
        }
    }

    companion object {
        private const val EXIT_REFUSED = "exit refused: "
        private const val ANDROID_NS = "http://schemas.android.com/apk/res/android"

        /** Once per JVM (needs -Djava.security.manager=allow); every other permission stays granted. */
        private fun refuseVodAppExit() {
            if (System.getSecurityManager() != null) return
            System.setSecurityManager(object : SecurityManager() {
                override fun checkPermission(perm: Permission) {}
                override fun checkPermission(perm: Permission, context: Any?) {}
                override fun checkExit(status: Int) {
                    if (Thread.currentThread().stackTrace.any { it.className.startsWith("com.callara.vod.VodApp") }) {
                        throw SecurityException(EXIT_REFUSED + status)
                    }
                }
            })
        }
    }
}
