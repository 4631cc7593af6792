package com.callara.vod

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.xyz.module.auth.ui.SvcAuthActivity
import com.xyz.module.auth.ui.SvcLoginActivity
import com.xyz.module.support.upgrade.TvUpgradePromptActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer
import java.io.File
import java.time.Duration

/**
 * The program's start (the README's start command runs this class): the backend stand-in runs, Robolectric creates
 * the application from the manifest, the launcher activity starts, the main looper runs until the start ends while each
 * activity the program starts is started in turn, then the visible screen is printed and saved as
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    companion object {
        const val REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS"
        const val REQUEST_PERMISSIONS_EXTRA = "android.content.pm.extra.REQUEST_PERMISSIONS"

        /** The backend stand-in is up before the program starts. */
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StubServer.start()
        }
    }

    @Test
    fun startLeadsFromTheLauncherThroughLoginToActivation() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var controller = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup()
        val asked = mutableSetOf<String>()
        val started = mutableListOf<String>()
        val ends = listOf(SvcAuthActivity::class.java.name, TvUpgradePromptActivity::class.java.name)
        val queue = ArrayDeque<Intent>()
        val end = System.currentTimeMillis() + 30_000
        // the looper runs until the activation page or the upgrade prompt is in front (replies arrive from I/O threads)
        while (started.lastOrNull() !in ends && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            // in the order they were started, as a device shows them (Robolectric hands out the last one first)
            queue.addAll(generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed())
            val next: Intent? = queue.removeFirstOrNull()
            if (next?.action == REQUEST_PERMISSIONS) {
                // the system's permission dialog covers the screen; the user allows all, the screen comes back
                val names = next.getStringArrayExtra("${REQUEST_PERMISSIONS_EXTRA}_NAMES")!!
                asked += names
                controller.pause()
                shadowOf(app).grantPermissions(*names)
                shadowOf(controller.get()).receiveResult(next, Activity.RESULT_OK, Intent()
                    .putExtra("${REQUEST_PERMISSIONS_EXTRA}_NAMES", names)
                    .putExtra("${REQUEST_PERMISSIONS_EXTRA}_RESULTS", IntArray(names.size) { PackageManager.PERMISSION_GRANTED }))
                controller.resume()
            } else if (next?.component != null) {
                started += next.component!!.className
                controller = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup()
            } else Thread.sleep(20)
        }
        val top = controller.get()
        val screen = StringBuilder("Screen: ${top.javaClass.name}\n")
        describe(top.window.decorView, 0, screen)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            screen.append("Dialog:\n")
            describe(it.window!!.decorView, 1, screen)
        }
        println(screen)
        save(top.window.decorView, File("target/start-screen.png"))
        // StarterActivity's own request (the dangerous permissions the manifest asks for) was answered: it routed to login
        assertEquals(setOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO), asked)
        assertEquals(SvcLoginActivity::class.java.name, started.firstOrNull())
        assertTrue(top.javaClass.name, top is SvcAuthActivity || top is TvUpgradePromptActivity)
    }

    @Test
    fun everyRouteOfTheRouteFilesResolvesFromTheStartedApp() {
        RuntimeEnvironment.getApplication()
        val unresolved = ARouterRouteCache.routeClassNames().filter { it.substringAfter("\$\$Group\$\$", "$").let { group -> !group.contains('$') } }.flatMap { group ->
            val atlas = HashMap<String, RouteMeta>()
            (Class.forName(group).getConstructor().newInstance() as IRouteGroup).loadInto(atlas)
            // completion fails for routes that are not IProviders (holders, windows: RouteInstanceFactory builds those),
            // but their destination is set
            atlas.keys.filter { path -> ARouter.getInstance().build(path).apply { runCatching { LogisticsCenter.completion(this) } }.destination == null }
        }
        assertEquals(emptyList<String>(), unresolved)
    }

    private fun describe(view: View, depth: Int, out: StringBuilder) {
        if (view.visibility != View.VISIBLE) return
        out.append("  ".repeat(depth)).append(view.javaClass.simpleName)
        if (view.id != View.NO_ID) out.append(" #").append(runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.id.toString()))
        if (view is TextView && view.text.isNotEmpty()) out.append(" \"").append(view.text).append('"')
        out.append('\n')
        if (view is ViewGroup) for (i in 0 until view.childCount) describe(view.getChildAt(i), depth + 1, out)
    }

    private fun save(view: View, file: File) {
        val width = view.width.coerceAtLeast(1)
        val height = view.height.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
