package app.hostcheck

import app.proxy.cache.ProxyTestSupport
import app.proxy.cache.TestOrigin
import com.callara.vod.repository.SubtitlePresenter
import com.xyz.module.playproxy.PlayProxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemProperties
import stubs.proxyv2.ProxyV2Client
import stubs.server.StubServer
import java.io.File
import java.util.concurrent.ConcurrentHashMap

@RunWith(RobolectricTestRunner::class)
class HostCheckerTest {
    private val origin = TestOrigin(mapOf("/speedtest" to "ok"))

    @After
    fun tearDown() {
        PlayProxy.disconnect(RuntimeEnvironment.getApplication())
        origin.stop()
    }

    /**
     * J35: hosts start unknown; a host whose /speedtest answers is OK, one that can't be reached is bad, and the
     * player's HostStateReporter (registered by its SubtitlePresenter) reports the bad one to the stand-in.
     */
    @Test
    fun probedHostsAreReportedOkOrBad() {
        val app = RuntimeEnvironment.getApplication()
        StubServer.start()
        ProxyV2Client.install(File(File(app.packageCodePath).parentFile, "lib"))
        // IP hosts are probed on port 80 through the relay client, whose far end is this port
        ShadowSystemProperties.override("persist.sys.udp_port", origin.listeningPort.toString())
        ProxyTestSupport.awaitConnected()
        val presenter = SubtitlePresenter(app)
        val heard = ConcurrentHashMap<String, Int>()
        HostChecker.addListener({ host, state -> heard[host] = state }, this)
        assertEquals(0, HostChecker.getHostStatus("127.0.0.1"))

        HostChecker.putHostExpires("127.0.0.1", 60_000L)
        HostChecker.putHostExpires("127.0.0.2", 60_000L)
        assertTrue(ProxyTestSupport.pumpUntil(timeoutMs = 30_000, stepMs = 20) { heard.size == 2 })
        assertEquals(1, HostChecker.getHostStatus("127.0.0.1"))
        assertEquals(2, HostChecker.getHostStatus("127.0.0.2"))
        assertEquals(mapOf("127.0.0.1" to 1, "127.0.0.2" to 2), heard.toMap())
        assertTrue(origin.hits("/speedtest") >= 1)
        HostChecker.removeListeners(this)

        val uploads = { StubServer.received("/api/data/coll/put").joinToString("\n") }
        assertTrue(ProxyTestSupport.pumpUntil { uploads().contains("video-127.0.0.2") })
        assertTrue(!uploads().contains("video-127.0.0.1"))
        presenter.onRelease()
    }
}
