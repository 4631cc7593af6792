package app.proxy.cache

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.xyz.lib.server.ProxyController
import com.xyz.lib.server.ProxyHealthChecker.HealthState
import com.xyz.lib.server.RequestRouter
import com.xyz.module.playproxy.PlayProxy
import com.xyz.module.playproxy.ProxyDaemonService
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The host's part for the proxy tests: one process-wide router, the daemon service bound in-process. */
object ProxyTestSupport {

    /** The router outlives a test's Application: handlers from an earlier test (and its cache folder) go. */
    fun router(): RequestRouter =
        ProxyController::class.java.getDeclaredField("router").apply { isAccessible = true }.get(ProxyController) as RequestRouter

    fun clearHandlers() {
        (RequestRouter::class.java.getDeclaredField("requestHandlers").apply { isAccessible = true }
            .get(router()) as MutableList<*>).clear()
    }

    /** Creates ProxyDaemonService (which starts the local proxy) and lets bindService hand out its binder. */
    fun bindDaemon(app: Application): ProxyDaemonService {
        clearHandlers()
        // PlayProxy outlives a test's Application too: forget the service an earlier test bound
        listOf("proxyService", "startAction").forEach {
            PlayProxy::class.java.getDeclaredField(it).apply { isAccessible = true }.set(PlayProxy, null)
        }
        val service = Robolectric.buildService(ProxyDaemonService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ProxyDaemonService::class.java), service.onBind(Intent(app, ProxyDaemonService::class.java))
        )
        awaitGood()
        return service
    }

    fun awaitGood() {
        val end = System.currentTimeMillis() + 10_000
        while (ProxyController.getState() != HealthState.GOOD && System.currentTimeMillis() < end) Thread.sleep(50)
        assertEquals(HealthState.GOOD, ProxyController.getState())
    }

    /**
     * Runs the main looper (its clock [stepMs] further each round, [pauseMs] of real time apart) until [done]
     * holds or [timeoutMs] pass.
     */
    fun pumpUntil(timeoutMs: Long = 10_000, stepMs: Long = 0, pauseMs: Long = 50, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        val looper = shadowOf(Looper.getMainLooper())
        while (System.currentTimeMillis() < end) {
            if (stepMs > 0) looper.idleFor(Duration.ofMillis(stepMs)) else looper.idle()
            if (done()) return true
            Thread.sleep(pauseMs)
        }
        return done()
    }

    fun get(url: String, follow: Boolean = true): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply { instanceFollowRedirects = follow }
}
