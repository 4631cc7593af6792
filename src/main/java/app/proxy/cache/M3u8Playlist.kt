package app.proxy.cache

import com.xyz.base.utils.Logger
import com.xyz.lib.server.ProxyController
import com.xyz.lib.server.http.HttpServer.HttpSession
import java.net.URI

class M3u8Playlist(m3u8: String) {
    val source = m3u8
    /**
     * Lines are split on "\n" only, so a "\r\n" playlist keeps a trailing '\r' on each line.
     */
    private val segments = m3u8.split("\n")

    fun getTsUrl(index: Int): String? {
        if (index < 0 || index > segments.size) {
            return null
        }
        // Counts only media lines (non-blank, not starting with '#'), zero-based, so tags and
        // comments never shift an index.
        var targetIndex = -1
        for (segment in segments) {
            if (isTsLine(segment)) {
                targetIndex++
                if (targetIndex == index) {
                    return segment
                }
            }
        }
        return null
    }

    /**
     * Returns the zero-based #EXTINF entry whose cumulative end passes timeMs. Durations 10s, 10s,
     * 5s: 15000 gives 1, 30000 gives the last index, 2. With no #EXTINF line it returns -1.
     */
    fun findSegmentIndex(timeMs: Long): Int {
        var index = -1
        var totalMs = 0L
        for (segment in segments) {
            if (isExtInf(segment)) {
                index++
                totalMs += matchRegex(segment)
                if (timeMs < totalMs) {
                    return index
                }
            }
        }
        return index
    }

    // Duration of an #EXTINF line in milliseconds
    private fun matchRegex(segment: String): Long {
        // "#EXTINF:9.009,Title" becomes "#EXTINF:9.009", then "9.009", then 9009 ms.
        val tmpList1 =
            segment.substringBefore(",").replace(" ", "")
                .split(":")
        val tmpStr = tmpList1[1]
        return (tmpStr.toFloat() * 1000L).toLong()
    }

    companion object PlaylistCompanion {
        /**
         * Runs when a playlist is stored: each media line becomes "<generated name>,<absolute url>", resolved
         * against the playlist's own URL, so that two playlists with the same file name keep their segments apart.
         */
        fun rebuildM3u8(m3u8: String, srcUrl: String): String {
            val t1 = System.currentTimeMillis()
            val s = m3u8.split("\n").joinToString("\n") {
                val line = it.trimEnd('\r')
                if (isTsLine(line)) {
                    // rebuildM3u8ForSession splits on that comma.
                    val absoluteUrl = resolve(srcUrl, line)
                    ProxyUrls.generateFilename(absoluteUrl, guessType(absoluteUrl)) + "," + absoluteUrl
                } else line
            }
            Logger.trace("Re build m3u8 1 cost >>> ${System.currentTimeMillis() - t1}")
            return s

        }

        /**
         * Runs when a playlist is served: each stored "hash,url" line becomes an absolute proxy URL with the
         * session's strategy; variant playlists are proxied as M3U8, other media lines as TS, lines of unknown
         * type go to their source.
         */
        fun rebuildM3u8ForSession(m3u8: String, session: HttpSession): String {
            val t1 = System.currentTimeMillis()
            val srcUrl = ProxyUrls.srcFromSession(session) ?: ""
            val strategy = ProxyUrls.strategyFromSession(session)
            val port = ProxyController.getPort()
            val s =
                m3u8.split("\n").joinToString("\n") {
                    var out = it
                    if (isTsLine(it)) {
                        val split = it.split(",", limit = 2)
                        // Split at the first comma only, so a name containing a comma stays whole;
                        // lines without a comma pass through unchanged.
                        if (split.size == 2) {
                            val tsHash = split[0]
                            val tarUrl = resolve(srcUrl, split[1])
                            val type = guessType(tarUrl)
                            out = if (type == ProxyUrls.ContentType.UNKNOWN) tarUrl else
                                "http://127.0.0.1:$port/" + ProxyUrls.buildLocalPath(tsHash, tarUrl, type, strategy)
                        }
                    }
                    out
                }
            Logger.trace("Re build m3u8 2 cost >>> ${System.currentTimeMillis() - t1}")
            return s
        }

        private fun resolve(base: String, line: String): String =
            runCatching { URI(base).resolve(line).toString() }.getOrDefault(line)

        private fun guessType(url: String): ProxyUrls.ContentType {
            val path = url.split("?").first()
            val ns = path.substringAfterLast('/')
            return when {
                ns.endsWith(".m3u8") -> ProxyUrls.ContentType.M3U8
                ns.endsWith(".ts") -> ProxyUrls.ContentType.TS
                else -> ProxyUrls.ContentType.UNKNOWN
            }
        }

        fun isExtInf(line: String) = line.startsWith("#EXTINF")

        fun isTsLine(ts: String) = ts.isNotBlank() && ts[0] != '#'
    }
}
