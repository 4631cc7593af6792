/*
 * Builds and parses the local proxy URLs that the request handler serves. buildProxyUrl hashes the
 * source into a file name and adds the type's extension. It carries the source, type and strategy
 * as query parameters, and the FromSession functions read these back from an incoming request. The
 * source URL travels Base64-encoded and then query-escaped, and file names come from an MD5-based
 * generator.
 */
package app.proxy.cache

import android.net.Uri
import android.util.Base64
import com.xyz.base.utils.CodecUtils
import com.xyz.lib.server.http.HttpServer.HttpSession

object ProxyUrls {

    enum class ContentType(val extension: String) {
        M3U8("m3u8"),
        TS("ts"),
        UNKNOWN("unknown");
    }

    enum class CacheStrategy {
        NETWORK_ONLY,  // 只用网络
        CACHE_NETWORK, // 优先本地，没有再网络
        CACHE_FORCE,   // 先本地，没有再网络，然后保存到本地
        CACHE_ONLY     // 只用本地
    }

    private var generator: FilenameGenerator = DefaultFilenameGenerator

    fun generateFilename(url: String, type: ContentType?): String {
        return generator.filenameFor(url, type ?: ContentType.UNKNOWN)
    }

    /**
     * NO_WRAP keeps the Base64 on a single line, and the query escaping then lets it sit inside a
     * URL parameter.
     */
    private fun encodeSrc(src: String): String {
        val b64 = Base64.encodeToString(src.toByteArray(), Base64.NO_WRAP)
        return CodecUtils.encodeUrlQuery(b64)
    }

    /**
     * Expects an already unescaped value: session parameters are passed in as they are, while
     * srcFromProxyUrl applies Uri.decode first.
     */
    private fun decodeSrc(src: String): String {
        return CodecUtils.decodeBase64(src)
    }

    fun buildProxyUrl(port: Int, absoluteSrcUrl: String, type: ContentType, strategy: CacheStrategy): String {
        val filename = generateFilename(absoluteSrcUrl, type)
        val path = buildLocalPath(filename, absoluteSrcUrl, type, strategy)
        return "http://127.0.0.1:$port/$path"
    }

    fun buildLocalPath(filename: String, absoluteSrcUrl: String, type: ContentType, strategy: CacheStrategy): String {
        return "$filename.${type.extension}?src=${encodeSrc(absoluteSrcUrl)}&type=${type.name}&strategy=${strategy.name}"
    }

    /**
     * Drops any query and keeps the text after the last slash, so /abc.ts?src=x yields abc.ts.
     */
    private fun extractFileName(path: String): String {
        return path.split("?").first().let { noQueryPath ->
            noQueryPath.lastIndexOf('/').let { idx ->
                noQueryPath.substring(idx + 1)
            }
        }
    }

    fun filenameFromSession(session: HttpSession): String? {
        val uri = session.uri
        // A blank name becomes null; only the last extension is removed, so abc.ts gives abc, the
        // name that buildProxyUrl hashed.
        return extractFileName(uri).takeIf { it.isNotBlank() }?.let {
            val dotIndex = it.lastIndexOf('.')
            if (dotIndex >= 0) it.substring(0, dotIndex) else it
        }
    }

    fun srcFromSession(session: HttpSession): String? {
        val src = session.parameters["src"]
        return src?.let { decodeSrc(it) }
    }

    fun srcFromProxyUrl(proxyUrl: String): String? {
        val param = getQueryParam(proxyUrl, "src")
        return param?.let { decodeSrc(Uri.decode(it)) }
    }

    private fun getQueryParam(url: String, key: String): String? {
        val parts = url.split("?")
        // Only a URL with exactly one question mark is parsed, and only a pair that splits into
        // exactly one key and one value can match.
        if (parts.size != 2) return null
        val params = parts[1].split("&")
        for (p in params) {
            val kv = p.split("=")
            if (kv.size == 2 && kv[0] == key) {
                return kv[1]
            }
        }
        return null
    }

    fun strategyFromSession(session: HttpSession): CacheStrategy {
        val s = session.parameters["strategy"]
        // A missing parameter means NETWORK_ONLY, while an unrecognized name makes valueOf throw
        // IllegalArgumentException.
        return s?.let { CacheStrategy.valueOf(it) } ?: CacheStrategy.NETWORK_ONLY
    }

    fun typeFromSession(session: HttpSession): ContentType {
        val t = session.parameters["type"]
        // A missing parameter means UNKNOWN, which the handler answers with null.
        return t?.let { ContentType.valueOf(it) } ?: ContentType.UNKNOWN
    }

    interface FilenameGenerator {
        fun filenameFor(url: String, type: ContentType): String
    }

    object DefaultFilenameGenerator : FilenameGenerator {
        override fun filenameFor(url: String, type: ContentType): String {
            val uri = Uri.parse(url)
            val suffix = buildString {
                // When the URI has no path, the whole URL is used instead.
                append(uri.path ?: url)
                append(uri.query ?: "")
            }
            val str = when (type) {
                ContentType.M3U8 -> url
                ContentType.TS -> suffix
                else -> suffix
            }
            return CodecUtils.md5(str)
        }
    }
}
