package app.proxy.cache

import com.xyz.lib.server.ProxyController
import com.xyz.lib.server.ProxyHealthChecker.HealthState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ProxyCacheTest {
    private val origin = TestOrigin(
        mapOf(
            "/a/index.m3u8" to "#EXTM3U\r\n#EXTINF:2.0,\r\nseg0.ts\r\n#EXTINF:2.0,\r\n/a/seg1.ts\r\n#EXT-X-ENDLIST\r\n",
            "/a/seg0.ts" to "A0", "/a/seg1.ts" to "A1",
            "/b/index.m3u8" to "#EXTM3U\n#EXTINF:2.0,\nseg0.ts\n#EXT-X-ENDLIST\n",
            "/b/seg0.ts" to "B0",
            "/c/index.m3u8" to "#EXTM3U\n#EXTINF:2.0,\nseg0.ts?v=1,2\n#EXT-X-ENDLIST\n", "/c/seg0.ts" to "C0"
        )
    )

    @After
    fun stopOrigin() = origin.stop()

    /** ProxyDaemonService, which the app's start creates, started the local proxy with its cache. */
    private fun startProxy() = ProxyTestSupport.awaitGood()

    private fun mediaLines(playlist: String) = playlist.lines().filter { it.isNotBlank() && !it.startsWith("#") }

    /** J32: /hc answers; once the router stops answering, the health checker restarts it. */
    @Test
    fun healthCheckerRestartsTheRouterWhenItStops() {
        startProxy()
        assertEquals("Check Fine", URL("http://127.0.0.1:${ProxyController.getPort()}/hc").readText())

        ProxyTestSupport.router().stop()
        val end = System.currentTimeMillis() + 10_000
        while (ProxyController.getState() == HealthState.GOOD && System.currentTimeMillis() < end) Thread.sleep(20)
        ProxyTestSupport.awaitGood()
        assertEquals("Check Fine", URL("http://127.0.0.1:${ProxyController.getPort()}/hc").readText())
    }

    /** J32: a proxied playlist points its segments back at the proxy; a segment is fetched once, then served from disk. */
    @Test
    fun playlistIsRewrittenAndSegmentsComeFromCacheAfterTheFirstFetch() {
        startProxy()
        val playlist = URL(ProxyCache.getCachedM3u8Only(origin.url("/a/index.m3u8"))!!).readText()
        val segments = mediaLines(playlist)
        assertEquals(2, segments.size)
        segments.forEach { assertTrue(it, it.startsWith("http://127.0.0.1:${ProxyController.getPort()}/")) }

        assertEquals("A0", URL(segments[0]).readText())
        assertEquals("A0", URL(segments[0]).readText())
        assertEquals("A1", URL(segments[1]).readText())
        assertEquals(1, origin.hits("/a/seg0.ts"))
        assertEquals(1, origin.hits("/a/seg1.ts"))
        // the player's own request (CACHE_NETWORK) now gets the stored playlist
        assertEquals(playlist.replace("CACHE_FORCE", "CACHE_NETWORK"), URL(ProxyCache.getOrFetchM3u8(origin.url("/a/index.m3u8"))!!).readText())
        assertEquals(1, origin.hits("/a/index.m3u8"))
    }

    /** J32: NETWORK_ONLY and a source that fails both answer with a redirect to the source. */
    @Test
    fun networkOnlyAndFailuresRedirectToTheSource() {
        startProxy()
        val port = ProxyController.getPort()
        val src = origin.url("/a/index.m3u8")
        val networkOnly = ProxyTestSupport.get(
            ProxyUrls.buildProxyUrl(port, src, ProxyUrls.ContentType.M3U8, ProxyUrls.CacheStrategy.NETWORK_ONLY), follow = false
        )
        assertEquals(302, networkOnly.responseCode)
        assertEquals(src, networkOnly.getHeaderField("location"))

        val missing = origin.url("/gone/index.m3u8")
        val failed = ProxyTestSupport.get(ProxyCache.getCachedM3u8Only(missing)!!, follow = false)
        assertEquals(302, failed.responseCode)
        assertEquals(missing, failed.getHeaderField("location"))
    }

    /** Two playlists with the same file name are cached apart, and so are their same-named segments. */
    @Test
    fun playlistsWithTheSameNameAreKeptApart() {
        startProxy()
        val a = URL(ProxyCache.getCachedM3u8Only(origin.url("/a/index.m3u8"))!!).readText()
        val b = URL(ProxyCache.getCachedM3u8Only(origin.url("/b/index.m3u8"))!!).readText()
        assertNotEquals(a, b)
        assertEquals("A0", URL(mediaLines(a)[0]).readText())
        assertEquals("B0", URL(mediaLines(b)[0]).readText())
    }

    /** J32: a segment URL with a comma in its query is still served through the proxy. */
    @Test
    fun segmentUrlWithACommaIsProxied() {
        startProxy()
        val playlist = URL(ProxyCache.getCachedM3u8Only(origin.url("/c/index.m3u8"))!!).readText()
        assertEquals("C0", URL(mediaLines(playlist)[0]).readText())
    }

    /** J33: a title after the comma of #EXTINF still lets the preloader find the segment of a start time. */
    @Test
    fun segmentIndexIsFoundWhenExtinfLinesCarryTitles() {
        assertEquals(1, M3u8Playlist("#EXTM3U\n#EXTINF:10.0,Intro\na.ts\n#EXTINF:10.0,Main part\nb.ts\n").findSegmentIndex(15000))
    }
}
