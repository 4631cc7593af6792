package app.proxy.cache

import fi.iki.elonen.NanoHTTPD
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** A loopback origin for the proxy tests: serves the given bodies by path and counts the requests of each. */
class TestOrigin(private val files: Map<String, String>) : NanoHTTPD("127.0.0.1", 0) {
    val hits = ConcurrentHashMap<String, AtomicInteger>()

    init {
        start(SOCKET_READ_TIMEOUT, true)
    }

    fun url(path: String) = "http://127.0.0.1:$listeningPort$path"

    fun hits(path: String) = hits[path]?.get() ?: 0

    override fun serve(session: IHTTPSession): Response {
        hits.getOrPut(session.uri) { AtomicInteger() }.incrementAndGet()
        val body = files[session.uri] ?: return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "")
        val mime = if (session.uri.endsWith(".m3u8")) "application/vnd.apple.mpegurl" else "video/mp2t"
        return newFixedLengthResponse(Response.Status.OK, mime, body)
    }
}
