package com.callara.vod

import android.content.Context
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.exception.InitException
import com.alibaba.android.arouter.launcher.ARouter
import java.io.File
import java.net.JarURLConnection
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Under Robolectric ARouter.init() finds no route classes: it lists them by reading the APK's dex files
 * (ClassUtils.getFileNameByPackageName -> dalvik.system.DexFile), which are not there on a JVM
 * ("Scan map file in dex files made error ... mNameList is null", "map size = 0").
 *
 * ARouter (not in debug mode) reads the same list from its own cache when the app version is unchanged
 * (LogisticsCenter.init: SharedPreferences "SP_AROUTER_CACHE", keys ROUTER_MAP / LAST_VERSION_NAME / LAST_VERSION_CODE).
 * So: list the classes of package com.alibaba.android.arouter.routes from the JVM class path and write that cache
 * BEFORE ARouter.init(). ARouter then loads Root/Providers/Interceptors itself, including its own interceptor service.
 */
object ARouterRouteCache {
    private const val PKG = "com.alibaba.android.arouter.routes"

    fun routeClassNames(loader: ClassLoader = ARouterRouteCache::class.java.classLoader!!): Set<String> {
        val path = PKG.replace('.', '/')
        val names = sortedSetOf<String>()
        for (url in loader.getResources(path)) {
            when (url.protocol) {
                "file" -> File(url.toURI()).listFiles()?.forEach { f ->
                    if (f.name.endsWith(".class")) names += "$PKG.${f.name.removeSuffix(".class")}"
                }
                "jar" -> (url.openConnection() as JarURLConnection).jarFile.use { jar ->
                    jar.entries().asSequence().map { it.name }
                        .filter { it.startsWith("$path/") && it.endsWith(".class") && it.indexOf('/', path.length + 1) < 0 }
                        .forEach { names += it.removeSuffix(".class").replace('/', '.') }
                }
            }
        }
        return names
    }

    /**
     * ARouter keeps its state in statics, and Robolectric reuses one class loader for many tests: after the first test
     * ARouter.init() is a no-op and navigation() without a context would use the FIRST test's Application.
     * Public calls that undo that: ARouter.destroy() clears ARouter.hasInit (it logs "Destroy can be used in debug mode
     * only!" but still clears it), LogisticsCenter.suspend() clears the route tables (Warehouse.clear()).
     */
    fun resetIfInitialized() {
        val router = try { ARouter.getInstance() } catch (e: InitException) { return }
        router.destroy()
        LogisticsCenter.suspend()
    }

    /**
     * ARouter runs interceptor loading and the interceptor chain on its thread pool. Across tests its static
     * "interceptors initialised" flag stays true while the (cleared) interceptor list is refilled asynchronously, so a
     * navigation can skip interceptors. ARouter.setExecutor (public) with an executor that runs tasks in the calling
     * thread makes init and navigation synchronous and deterministic under Robolectric.
     */
    class DirectExecutor : ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue()) {
        override fun execute(command: Runnable) = command.run()
    }

    fun seed(context: Context) {
        @Suppress("DEPRECATION")
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        context.getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE).edit()
            .putStringSet("ROUTER_MAP", routeClassNames())
            .putString("LAST_VERSION_NAME", info.versionName)
            .putInt("LAST_VERSION_CODE", @Suppress("DEPRECATION") info.versionCode)
            .commit()
    }
}
