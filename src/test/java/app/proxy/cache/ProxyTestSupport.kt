package app.proxy.cache

import android.os.Looper
import com.xyz.lib.server.ProxyController
import com.xyz.lib.server.ProxyHealthChecker.HealthState
import com.xyz.lib.server.RequestRouter
import com.xyz.module.playproxy.PlayProxy
import app.hostcheck.HostChecker
import com.callara.vod.player.ProxyStatsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The host's part for the proxy tests: one process-wide router and proxy client that outlive a test's Application. */
object ProxyTestSupport {

    /** The router outlives a test's Application: handlers from an earlier test (and its cache folder) go. */
    fun router(): RequestRouter =
        ProxyController::class.java.getDeclaredField("router").apply { isAccessible = true }.get(ProxyController) as RequestRouter

    fun clearHandlers() {
        (RequestRouter::class.java.getDeclaredField("requestHandlers").apply { isAccessible = true }
            .get(router()) as MutableList<*>).clear()
    }

    /**
     * The host's part at each Application start (TestVodApp calls it first): one JVM outlives a test's Application,
     * a device process doesn't. The router's handlers of an earlier Application (and its cache folder) go,
     * PlayProxy forgets the earlier Application's service, and the request handles the app keeps process-wide
     * (HostChecker's, ProxyStatsManager's) wait for the new service, as a new process's own handles would.
     */
    fun newProcess() {
        clearHandlers()
        listOf("proxyService", "startAction").forEach { field(PlayProxy::class.java, it).set(PlayProxy, null) }
        @Suppress("UNCHECKED_CAST")
        val pendingUrls = lazyValue(PlayProxy, "pendingUrlRequests") as MutableList<PlayProxy.UrlProxyRequest>
        @Suppress("UNCHECKED_CAST")
        val pendingTags = lazyValue(PlayProxy, "pendingTagHandles") as MutableList<PlayProxy.TagProxy>
        listOf(HostChecker to "testStore", ProxyStatsManager to "proxyConfig").forEach { (owner, name) ->
            (initializedLazyValue(owner, name) as PlayProxy.UrlProxyRequest?)?.let {
                field(PlayProxy.UrlProxyRequest::class.java, "service").set(it, null)
                if (it !in pendingUrls) pendingUrls += it
            }
        }
        (initializedLazyValue(ProxyStatsManager, "proxyAgent") as PlayProxy.TagProxy?)?.let {
            field(PlayProxy.TagProxy::class.java, "proxy").set(it, null)
            if (it !in pendingTags) pendingTags += it
        }
    }

    /** The app's start binds ProxyDaemonService; the binding is handed over when the main looper runs. */
    fun awaitConnected() {
        assertTrue(pumpUntil { field(PlayProxy::class.java, "proxyService").get(PlayProxy) != null })
        awaitGood()
    }

    private fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }

    private fun lazyValue(owner: Any, name: String) = (field(owner.javaClass, "$name\$delegate").get(owner) as Lazy<*>).value

    private fun initializedLazyValue(owner: Any, name: String) =
        (field(owner.javaClass, "$name\$delegate").get(owner) as Lazy<*>).takeIf { it.isInitialized() }?.value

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
