package app.proxy.cache

import app.proxy.cache.ProxyUrls.CacheStrategy
import app.proxy.cache.ProxyUrls.ContentType
import com.xyz.lib.server.http.HttpServer.HttpSession

object M3u8Playlist {

    fun rebuildM3u8(m3u8: String): String {
        val baseUrl = extractBaseUrl(m3u8)
        val lines = m3u8.split("\n")
        val result = lines.joinToString("\n") {
            if (it.startsWith("http://")) it
            else if (it.startsWith("https://")) it
            else if (it.startsWith("#")) it
            else if (it.isBlank()) it
            else {
                // relative url
                baseUrl + '/' + it.removePrefix("/")
            }
        }
        return result
    }

    fun rebuildM3u8ForSession(m3u8: String, session: HttpSession): String {
        val baseUrl = extractBaseUrl(m3u8)
        val lines = m3u8.split("\n")
        val result = lines.joinToString("\n") {
            if (it.startsWith("http://")) it
            else if (it.startsWith("https://")) it
            else if (it.startsWith("#")) it
            else if (it.isBlank()) it
            else {
                // relative url
                val absoluteSrcUrl = baseUrl + '/' + it.removePrefix("/")
                val type = guessType(it)
                val strategy = CacheStrategy.CACHE_FORCE
                val port = session.headers["host"]!!.substringAfter(":").toInt()
                ProxyUrls.buildProxyUrl(port, absoluteSrcUrl, type, strategy)
            }
        }
        return result
    }

    private fun guessType(relativePath: String): ContentType {
        val path = relativePath.split("?").first()
        val ns = path.substringAfterLast('/')
        return when {
            ns.endsWith(".m3u8") -> ContentType.M3U8
            ns.endsWith(".ts") -> ContentType.TS
            else -> ContentType.UNKNOWN
        }
    }

    private fun extractBaseUrl(url: String): String {
        return url.split("?").first().split('/').dropLast(1).joinToString("/")
    }
}
