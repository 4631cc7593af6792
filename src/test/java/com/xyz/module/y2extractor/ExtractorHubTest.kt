/*
 * Checks ExtractorHub against a small HTTP server on the loopback address that serves a watch
 * page. The test gives the hub a NewPipeExtractor and extracts two page addresses from that
 * server. The server is stopped in finally, so a failed assertion does not leave it running.
 */
package com.xyz.module.y2extractor

import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.net.InetSocketAddress

class ExtractorHubTest {

    /** A watch page as the trailer's page host serves it: the player response with two muxed formats. */
    private fun servePage(): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/watch") { ex ->
            val body = if (ex.requestURI.query == "v=t1") """<html><script>var ytInitialPlayerResponse = {"streamingData":{"formats":[
                {"url":"http://127.0.0.1/low.mp4","qualityLabel":"360p","mimeType":"video/mp4"},
                {"url":"http://127.0.0.1/high.mp4","qualityLabel":"720p","mimeType":"video/mp4"}]}};</script></html>""" else "<html></html>"
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }

    @Test
    fun trailerPageGivesItsVideosBestFirstAndAPageWithoutStreamsGivesNull() {
        val server = servePage()
        try {
            val base = "http://127.0.0.1:${server.address.port}/watch"
            ExtractorHub.setExtractors(NewPipeExtractor())
            val info = ExtractorHub.extract("$base?v=t1")!!
            // The page lists 360p before 720p, yet the 720p address is expected first, so the
            // order comes from the quality and not from the page.
            assertEquals(listOf("http://127.0.0.1/high.mp4", "http://127.0.0.1/low.mp4"), info.getVideos().map { it.getUrl() })
            assertNull(ExtractorHub.extract("$base?v=none"))
        } finally {
            server.stop(0)
        }
    }
}
