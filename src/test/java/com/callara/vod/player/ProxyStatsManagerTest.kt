package com.callara.vod.player

import android.os.Looper
import app.proxy.cache.ProxyTestSupport
import app.proxy.cache.TestOrigin
import com.xyz.module.playproxy.PlayProxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProxyStatsManagerTest {
    private val origin = TestOrigin(
        mapOf(
            "/p/index.m3u8" to "#EXTM3U\n#EXTINF:2.0,\nseg0.ts\n#EXTINF:2.0,\nseg1.ts\n#EXT-X-ENDLIST\n",
            "/p/seg0.ts" to "P0", "/p/seg1.ts" to "P1"
        )
    )

    @After
    fun tearDown() {
        PlayProxy.disconnect(RuntimeEnvironment.getApplication())
        origin.stop()
    }

    /** J33: the preloader (through ProxyStatsManager) fills the cache, so the player's later request is a hit. */
    @Test
    fun preloadedPlaylistAndSegmentsAreCacheHitsForThePlayer() {
        ProxyTestSupport.awaitConnected()
        ProxyTestSupport.pumpUntil { ProxyStatsManager.proxyAddress.isNotEmpty() }
        ProxyStatsManager.setProxyEnabled(false) // no relay: the playlist is cached under its own URL
        val url = origin.url("/p/index.m3u8")

        ProxyStatsManager.loadProxyUrl(url, 0L, 2)
        assertTrue(ProxyTestSupport.pumpUntil { origin.hits("/p/seg1.ts") == 1 })

        var agentUrl: String? = null
        ProxyStatsManager.getAgentedUrl(url) { agentUrl = it }
        assertTrue(ProxyTestSupport.pumpUntil { agentUrl != null })
        val playlist = URL(agentUrl).readText()
        val segments = playlist.lines().filter { it.isNotBlank() && !it.startsWith("#") }
        assertEquals(listOf("P0", "P1"), segments.map { URL(it).readText() })
        assertEquals(1, origin.hits("/p/index.m3u8"))
        assertEquals(1, origin.hits("/p/seg0.ts"))
        assertEquals(1, origin.hits("/p/seg1.ts"))
    }

    /** J33: a preload that asks for more segments than the playlist has still fetches the ones it has. */
    @Test
    fun segmentsArePreloadedWhenOneIndexIsMissing() {
        ProxyTestSupport.awaitConnected()
        ProxyTestSupport.pumpUntil { ProxyStatsManager.proxyAddress.isNotEmpty() }
        ProxyStatsManager.setProxyEnabled(false)

        ProxyStatsManager.loadProxyUrl(origin.url("/p/index.m3u8"), 0L, 3) // as getAgentedUrl: segments 0..2 of 2
        assertTrue(ProxyTestSupport.pumpUntil { origin.hits("/p/seg0.ts") == 1 && origin.hits("/p/seg1.ts") == 1 })
    }

    /** J26/J33: each buffering stall ends at its own end, so two short stalls don't keep growing the buffer sum. */
    @Test
    fun secondStallGetsAnEndTime() {
        ProxyTestSupport.awaitConnected()
        ProxyTestSupport.pumpUntil { ProxyStatsManager.proxyAddress.isNotEmpty() }
        ProxyStatsManager.setProxyEnabled(false) // without the proxy every stall counts
        ProxyStatsManager.clearEvents()
        repeat(2) { ProxyStatsManager.onBufferingStart(); ProxyStatsManager.onBufferingEnd() }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        Thread.sleep(600)
        assertTrue(ProxyStatsManager.bufferSum < 500L)
    }
}
