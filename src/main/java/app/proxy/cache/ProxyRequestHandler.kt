/*
 * Serves local proxy requests for playlists and segments from a disk cache under the app's
 * external files directory, or redirects to the original source. handle reads the type, source,
 * file name and strategy from the session through ProxyUrls. Under a per-file lock, it then
 * dispatches to one of four serving paths. Every path uses the same DiskLruCache, keyed by the
 * extension-less file name from the request path. The forced-cache path downloads through one
 * lazily built OkHttp client, commits the entry, and then serves it by going back through the
 * cache read. Playlists pass through M3u8Playlist both when stored and when served.
 */
package app.proxy.cache

import android.content.Context
import app.proxy.cache.ProxyUrls.ContentType
import com.jakewharton.disklrucache.DiskLruCache
import com.xyz.base.app.net.YesApi
import com.xyz.base.utils.AppUtils2
import com.xyz.base.utils.Logger
import com.xyz.lib.server.RequestRouter
import com.xyz.lib.server.http.HttpServer
import com.xyz.lib.server.http.HttpServer.HttpResponse
import com.xyz.lib.server.http.HttpServer.HttpSession
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap

class ProxyRequestHandler(context: Context) : RequestRouter.RequestHandler {
    private val cacheDir: File
    private val diskCache: DiskLruCache
    /**
     * Maps each file name to its lock object; an entry is created on the first request for a name
     * and reused by later requests for it.
     */
    private val locks = ConcurrentHashMap<String, Any>()
    /**
     * Defers building the client until the first download; the httpClient getter reads this, so
     * every download reuses one client.
     */
    private val httpClientLazy = lazy { newHttpClient }

    init {
        // A plain file already at this path is deleted and replaced by a directory, because
        // DiskLruCache needs a directory.
        cacheDir = File(context.getExternalFilesDir(null), ".proxy")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        } else if (!cacheDir.isDirectory) {
            cacheDir.delete()
            cacheDir.mkdirs()
        }

        // The version code is passed as the cache's app version, so a different version code makes
        // DiskLruCache discard existing entries; value count 1 means each entry holds a single
        // stream at index 0.
        diskCache = DiskLruCache.open(
            cacheDir,
            AppUtils2.getVersionCode(context, context.packageName).toInt(),
            1,
            100 * 1024 * 1024 * 1024L // 100GB
        )
    }

    override fun handle(session: HttpSession): HttpResponse? {
        return try {
            val type = ProxyUrls.typeFromSession(session)
            val src = ProxyUrls.srcFromSession(session)
            val fileName = ProxyUrls.filenameFromSession(session)
            val strategy = ProxyUrls.strategyFromSession(session)
            // Without a file name the !! throws, and the fallback makes the handler itself the
            // lock, so all such requests wait on one another.
            val lock = runCatching {
                locks.getOrPut(fileName!!) { Any() }
            }.getOrElse { this@ProxyRequestHandler }
            Logger.info("----------------------------------------------------------------------------")
            Logger.info("       src: $src")
            Logger.info("  filename: $fileName")
            Logger.info("      type: $type")
            Logger.info("  strategy: $strategy")
            Logger.info("      lock: $lock")
            Logger.info("----------------------------------------------------------------------------")
            // A missing type parameter maps to UNKNOWN and returns null here; an unrecognized type
            // or strategy name throws in valueOf and also ends as null through the catch below.
            if (type == ContentType.UNKNOWN) return null
            // One request at a time per file: a second one waits for the first's download, then reads the cache.
            return synchronized(lock) {
                when (ProxyUrls.strategyFromSession(session)) {
                    ProxyUrls.CacheStrategy.NETWORK_ONLY -> serveNetworkOnly(session)
                    ProxyUrls.CacheStrategy.CACHE_ONLY -> serveCacheOnly(session)
                    ProxyUrls.CacheStrategy.CACHE_NETWORK -> serveCacheOrNetwork(session)
                    ProxyUrls.CacheStrategy.CACHE_FORCE -> serveCacheForced(session)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun serveNetworkOnly(session: HttpSession): HttpResponse? {
        return redirectToSrc(session)
    }

    private fun serveCacheOnly(session: HttpSession): HttpResponse? {
        return serveFromCache(session) ?: notFoundResponse()
    }

    private fun serveCacheOrNetwork(session: HttpSession): HttpResponse? {
        return serveFromCache(session) ?: redirectToSrc(session)
    }

    private fun serveCacheForced(session: HttpSession): HttpResponse? {
        // 1. 本地有则直接返回
        serveFromCache(session)?.let { return it }

        // 2. 本地没有，下载写磁盘
        val src = ProxyUrls.srcFromSession(session) ?: return null
        val fileName = ProxyUrls.filenameFromSession(session) ?: return null
        val type = ProxyUrls.typeFromSession(session)
        val headers = session.headers

        // Null means no usable response after the attempts, and control falls through to the
        // redirect at the end.
        val input = fetchRemoteStream(src, headers)

        // 有网络流，下载并写磁盘
        if (input != null) {
            // The key is the extension-less file name, the same key serveFromCache looks up.
            val editor = diskCache.edit(fileName)
            val output = editor.newOutputStream(0)
            try {
                // Playlists are buffered whole as UTF-8 and stored after rebuilding against src;
                // anything else is copied as raw bytes in 8 KB chunks.
                if (type == ProxyUrls.ContentType.M3U8) {
                    val m3u8 = input.readBytes().toString(Charsets.UTF_8)
                    val rebuiltM3u8 = M3u8Playlist.rebuildM3u8(m3u8, src)
                    output.write(rebuiltM3u8.toByteArray(Charsets.UTF_8))
                } else {
                    val buffer = ByteArray(8192)
                    var len: Int
                    while (input.read(buffer).also { len = it } != -1) {
                        output.write(buffer, 0, len)
                    }
                }
                editor.commit()
                // After the commit the entry exists, so this call returns through serveFromCache
                // and the stored file is served like any cache hit.
                return serveCacheForced(session)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error("Failure writing to local >>> $e")
                // Discards the partial entry so a later request cannot read a truncated file.
                editor.abortUnlessCommitted()
                return redirectToSrc(session)
            } finally {
                // The input is the OkHttp response body stream, and closing it releases the
                // connection.
                input.close()
                output.flush()
                output.close()
            }
        }

        // 3. 网络也失败，重定向到源地址
        return redirectToSrc(session)
    }

    private fun redirectToSrc(session: HttpSession): HttpResponse? {
        val src = ProxyUrls.srcFromSession(session)
        return if (src != null) {
            // Returns an empty 302 whose location header sends the client to the original URL, or
            // null when the request carries no src.
            HttpServer.newTextResponse(HttpResponse.Status(302, "Redirect"), "text/plain", "").also {
                it.addHeader("location", src)
                Logger.warn("Redirect to >>> $src")
            }
        } else {
            null
        }
    }

    private fun serveFromCache(session: HttpSession): HttpResponse? {
        val src = ProxyUrls.srcFromSession(session) ?: return null
        val fileName = ProxyUrls.filenameFromSession(session) ?: return null
        val type = ProxyUrls.typeFromSession(session)
        // Yields null when the key has no readable entry, which makes this method return null.
        val snapshot = diskCache[fileName]
        snapshot?.let {
            val openedAt = System.currentTimeMillis()
            val closedAt = System.currentTimeMillis()
            val fis = it.getInputStream(0)
            Logger.debug("Response by local >>> $src -> $fileName")
            return if (type == ProxyUrls.ContentType.M3U8) {
                // A playlist is read fully and rewritten for this session, then sent as text;
                // anything else is streamed as MPEG-TS, with available() used as the content
                // length.
                val m3u8 = fis.reader().buffered().use { reader -> reader.readText() }
                val rebuiltM3u8 = M3u8Playlist.rebuildM3u8ForSession(m3u8, session)
                HttpServer.newTextResponse(HttpResponse.Status.OK, "application/x-mpegURL", rebuiltM3u8)
            } else {
                HttpServer.newStreamResponse(HttpResponse.Status.OK, "video/MP2T", fis, fis.available().toLong())
            }
        }
        return null
    }

    private fun fetchRemoteStream(url: String, headers: Map<String, String>): InputStream? {
        val requestBuilder = Request.Builder()
        requestBuilder.url(url)
        // Drops only the exact lowercase key host, so OkHttp sets the Host header from the source
        // URL instead of the local proxy address.
        val filteredHeaders = headers.filterKeys { it != "host" }
        val pHeaders = Headers.of(filteredHeaders)
        requestBuilder.headers(pHeaders)
        requestBuilder.get()
        val request = requestBuilder.build()
        val attempts = 3
        repeat(attempts) {
            try {
                // A successful response returns its body stream still open, so the caller must
                // close it; an unsuccessful response is closed and the request is sent again, up
                // to three times.
                val response = httpClient.newCall(request).execute()
                if (response.isSuccessful) {
                    return response.body()?.byteStream()
                }
                response.close()
            } catch (e: Exception) {
                // Only unsuccessful responses are retried; an error ends the attempts
                return null
            }
        }
        return null
    }

    private val httpClient: OkHttpClient
        get() = httpClientLazy.value

    /**
     * Builds a fresh client on every read; only the lazy above calls it.
     */
    private val newHttpClient: OkHttpClient
        get() {
            val builder = YesApi.createClientBuilder()
            builder.retryOnConnectionFailure(true)
            return builder.build()
        }

    private fun notFoundResponse(): HttpResponse {
        return HttpServer.newTextResponse(HttpResponse.Status.NOT_FOUND, "text/plain", "").also { Logger.warn("Response 404") }
    }
}
