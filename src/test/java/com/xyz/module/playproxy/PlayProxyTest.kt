/*
 * Starts a local origin that serves a one-segment HLS playlist, installs the relay client, and
 * checks that PlayProxy turns the origin URL into a local agent URL. The agent URL answers with a
 * 302 to a relay port that differs from the origin's port. Fetching the agent URL eventually
 * returns the playlist unchanged. tearDown disconnects PlayProxy and stops the origin after each
 * test.
 */
package com.xyz.module.playproxy

import app.proxy.cache.ProxyTestSupport
import app.proxy.cache.TestOrigin
import com.xyz.lib.server.ProxyController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemProperties
import stubs.proxyv2.ProxyV2Client
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PlayProxyTest {
    private val playlist = "#EXTM3U\n#EXTINF:2.0,\nseg0.ts\n#EXT-X-ENDLIST\n"
    private val origin = TestOrigin(mapOf("/v/index.m3u8" to playlist))

    @After
    fun tearDown() {
        PlayProxy.disconnect(RuntimeEnvironment.getApplication())
        origin.stop()
    }

    /** J34: PlayProxy binds ProxyDaemonService; a URL comes back as an agent URL served through the relay client. */
    @Test
    fun urlRequestComesBackAsAnAgentUrlThroughTheRelay() {
        val app = RuntimeEnvironment.getApplication()
        // the package installer's part: the relay client in the app's lib folder; the relay's far end is the origin
        ProxyV2Client.install(File(File(app.packageCodePath).parentFile, "lib"))
        // The system property points the relay at the origin's port. The proxy connection is
        // awaited before any URL is requested.
        ShadowSystemProperties.override("persist.sys.udp_port", origin.listeningPort.toString())
        ProxyTestSupport.awaitConnected()

        var agentUrl: String? = null
        val request = PlayProxy.createUrlRequest("vod")
        request.requestUrl(origin.url("/v/index.m3u8")) { agentUrl = it }
        // pumpUntil checks every 20 ms, for up to 2 s, until the callback has delivered an agent
        // URL.
        assertTrue(ProxyTestSupport.pumpUntil(stepMs = 20, timeoutMs = 2_000) { agentUrl != null })

        assertTrue(agentUrl!!, agentUrl!!.startsWith("http://127.0.0.1:${ProxyController.getPort()}/"))
        assertTrue(request.isReady())
        val redirect = ProxyTestSupport.get(agentUrl!!, follow = false)
        assertEquals(302, redirect.responseCode)
        val relayed = URL(redirect.getHeaderField("location"))
        // The redirect leads to a relay port rather than straight to the origin, while
        // getProxyAddress still names the origin's address.
        assertNotEquals(origin.listeningPort, relayed.port)
        assertEquals("127.0.0.1:${origin.listeningPort}", request.getProxyAddress())

        var body: String? = null
        // The body is retried every 200 ms for up to 15 s. A failed read gives null, which sleeps
        // and loops until the relay serves the playlist.
        val end = System.currentTimeMillis() + 15_000
        while (body == null && System.currentTimeMillis() < end) {
            body = runCatching { URL(agentUrl).readText() }.getOrNull() ?: run { Thread.sleep(200); null }
        }
        assertEquals(playlist, body)
        request.stopProxy()
    }
}
