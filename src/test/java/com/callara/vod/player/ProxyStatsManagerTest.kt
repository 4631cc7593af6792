/*
 * Checks that preloading through ProxyStatsManager caches a playlist and its segments, so the
 * player's later fetch does not reach the origin again. TestOrigin serves a two-segment HLS
 * playlist and counts hits per path. After the preload, the agented URL is read and each segment
 * line fetched, and every origin path must still show exactly one hit.
 */
package com.callara.vod.player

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
import java.net.URL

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
        // Drops the proxy connection and stops the origin, so the next test starts without either.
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
        // A hit on the last segment shows the preload reached the end of the playlist.
        assertTrue(ProxyTestSupport.pumpUntil { origin.hits("/p/seg1.ts") == 1 })

        var agentUrl: String? = null
        ProxyStatsManager.getAgentedUrl(url) { agentUrl = it }
        assertTrue(ProxyTestSupport.pumpUntil { agentUrl != null })
        val playlist = URL(agentUrl).readText()
        // The remaining lines are the segment URLs as the agented playlist lists them.
        val segments = playlist.lines().filter { it.isNotBlank() && !it.startsWith("#") }
        assertEquals(listOf("P0", "P1"), segments.map { URL(it).readText() })
        assertEquals(1, origin.hits("/p/index.m3u8"))
        assertEquals(1, origin.hits("/p/seg0.ts"))
        assertEquals(1, origin.hits("/p/seg1.ts"))
    }
}
