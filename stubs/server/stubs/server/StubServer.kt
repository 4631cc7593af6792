/*
 * Each request runs through handle, which reads the whole body and lets route pick a reply builder
 * by the raw path; any exception becomes a 500 whose body is its message. The catalogue feeds the
 * JSON builders, and absolute turns each /media/ path into a URL of this server before the reply
 * is sent. start must run before any request is served, because the catalogue is loaded only
 * there. Handler threads share the upload log. A JVM-wide system property lets a copy of this
 * object in another class loader reach the running one over /stub/stop and /stub/received.
 */
package stubs.server

import com.callara.crypt.SvcSec
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.BindException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Stand-in for the service's backend (the maker's auth, dispatch, product, VOD, app-store, IP-info, resume-point,
 * data-collection and speech servers, which can't be had): one small HTTP server on 127.0.0.1 that answers the
 * endpoints the app's Retrofit interfaces declare from stubs/server/catalogue.json and the files under
 * stubs/server/media. Replies come in the app's envelopes (RESULT / DATA / PAGE, the envelope's "code" first) and,
 * where the interface declares @SecurityAnnotation, encrypted with the SvcSec stand-in, which also reads the encrypted
 * request bodies. Pages, searches and filters are computed from the catalogue. The licence endpoints always refuse.
 * Port: system property vod.stub.port (default 18765); data folder: vod.stub.dir (default stubs/server, relative to
 * the project base dir, surefire's working directory).
 */
object StubServer {
    private const val OK = "N000000"
    private const val NOT_AUTHORISED = "E100021"
    private const val ILLEGAL_CODE = "E100804"
    private const val WRONG_ACCOUNT = "E100601"
    private const val UNAVAILABLE = "E100407"
    private const val VOD = "/video-operation/api/a/"

    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
    private val cipher = SvcSec(null, "", "", "")
    private val dir get() = File(System.getProperty("vod.stub.dir", "stubs/server"))
    private val uploads = ConcurrentHashMap<String, MutableList<String>>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private lateinit var catalogue: JsonObject

    private val configuredPort get() = System.getProperty("vod.stub.port")?.toIntOrNull() ?: 18765
    private val runningKey get() = "vod.stub.running.$configuredPort"

    val port: Int get() = server?.address?.port ?: configuredPort

    val baseUrl: String get() = "http://127.0.0.1:$port/"

    /**
     * Starts the server once per JVM (Robolectric may load this object again in another sandbox class loader: a
     * JVM-wide system property marks the running one); waits up to two minutes while another test run on this machine
     * holds the port.
     */
    @Synchronized
    fun start(): Int {
        server?.let { return it.address.port }
        if (System.getProperty(runningKey) != null) return configuredPort
        catalogue = File(dir, "catalogue.json").reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
        val deadline = System.currentTimeMillis() + 120_000
        while (true) {
            val pool = Executors.newFixedThreadPool(4) { Thread(it, "stub-server").apply { isDaemon = true } }
            try {
                server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), configuredPort), 0).apply {
                    createContext("/") { handle(it) }
                    setExecutor(pool)
                    start()
                }
                executor = pool
                System.setProperty(runningKey, "true")
                return port
            } catch (e: BindException) {
                pool.shutdownNow()
                if (System.currentTimeMillis() > deadline) throw e
                Thread.sleep(500)
            }
        }
    }

    /** Stops the server, also when this object was started in another class loader (asked over /stub/stop). */
    @Synchronized
    fun stop() {
        val running = server
        if (running == null) {
            if (System.getProperty(runningKey) == null) return
            runCatching { URL(baseUrl + "stub/stop").readBytes() }
            val deadline = System.currentTimeMillis() + 5_000
            while (System.getProperty(runningKey) != null && System.currentTimeMillis() < deadline) Thread.sleep(20)
            return
        }
        running.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
        System.clearProperty(runningKey)
    }

    /** Bodies received on an upload path (resume points, reports), oldest first. */
    fun received(path: String): List<String> = if (server != null) uploads[path]?.toList() ?: emptyList() else
        JsonParser.parseString(URL(baseUrl + "stub/received?path=" + URLEncoder.encode(path, "UTF-8")).readText())
            .asJsonArray.map { it.asString }

    private class Reply(val type: String, val bytes: ByteArray, val status: Int = 200)

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val uri = exchange.requestURI
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            route(uri.rawPath, params(uri.rawQuery, true), body, exchange)
        } catch (e: Exception) {
            e.printStackTrace()
            Reply("text/plain", (e.message ?: "error").toByteArray(), 500)
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        if (exchange.requestMethod == "HEAD") {
            exchange.responseHeaders.add("Content-Length", "${reply.bytes.size}")
            exchange.sendResponseHeaders(reply.status, -1)
            exchange.close()
            return
        }
        exchange.sendResponseHeaders(reply.status, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
        exchange.responseBody.use { it.write(reply.bytes) }
    }

    /**
     * In the /json reply, the query field holds the caller's address as this server sees it, a
     * loopback address here, whereas an IP-info service reports the client's public address.
     */
    private fun route(path: String, query: Map<String, String>, body: String, exchange: HttpExchange): Reply = when (path) {
        "/api/aaa/auth/login.json", "/api/aaa/auth/svi/login", "/api/aaa/auth/svi/tlogin", "/api/aaa/auth/svi/online" ->
            secret(refuse(NOT_AUTHORISED, "Device not authorised", body))
        "/api/aaa/auth/r.json", "/api/aaa/auth/svi/register" -> secret(refuse(ILLEGAL_CODE, "Illegal activation code", body))
        "/api/aaa/auth/svi/reBind" -> secret(refuse(WRONG_ACCOUNT, "Wrong account or password", body))
        "/api/aaa/help/getconfig.json" -> secret(result(helpConfig(params(cipher.decrypt_response(body), false))))
        "/api/p/url/ndispatch" -> secret(dispatch(params(cipher.decrypt_response(body), false)))
        "/productmanage/getProducts.json" -> plain(result(products(query["productKey"].orEmpty())))
        "/productmanage/getProductCpList.json" -> plain(result(columnBeans(query["productKey"].orEmpty())))
        "/productmanage/getProductPramList.json" -> plain(result(filterParams(query["productKey"].orEmpty())))
        "/api/open/app/getAppListByBundleId.json" ->
            plain(data(result(apps(query["bundleIds"].takeUnless { it.isNullOrBlank() }
                ?: params(body, true)["bundleIds"].orEmpty()))))
        "/json" -> plain(copy(catalogue.obj("ipInfo")).apply { addProperty("query", exchange.remoteAddress.address.hostAddress) })
        "/api/resumePoint/put.json" -> plain(result(upload(path, body).run { gson.toJsonTree(params(body, true)) }))
        "/api/data/coll/put" -> plain(result(upload(path, body).run { copy(catalogue.obj("report")) }))
        // test plumbing, for the same object loaded in another class loader
        "/stub/stop" -> Reply("text/plain", "stopping".toByteArray()).also { Thread { stop() }.start() }
        "/stub/received" -> plain(gson.toJsonTree(received(query["path"].orEmpty())))
        // the play hosts' probe (HostChecker): any body read counts as reachable
        "/speedtest" -> Reply("text/plain", "${System.currentTimeMillis()}".toByteArray())
        // YouTube's watch page, which the trailer extractor (NewPipe) reads
        "/watch" -> watchPage(query["v"].orEmpty())
        "/v1p1beta1/speech:recognize" -> plain(JsonObject().apply {
            // no speech recogniser stands behind this server: the reply is the service's "unavailable" error
            add("error", JsonObject().apply {
                addProperty("code", 503)
                addProperty("message", "Speech recognition is not available")
                addProperty("status", "UNAVAILABLE")
            })
        })
        else -> when {
            path.startsWith(VOD) -> secret(data(vod(path.removePrefix(VOD), query)))
            path.startsWith("/media/") -> media(path, query)
            else -> Reply("text/plain", "not found: $path".toByteArray(), 404)
        }
    }

    // ---- envelopes ----

    private fun result(result: JsonElement?, code: String = OK, message: String = "", tag: String? = null) = JsonObject().apply {
        addProperty("code", code)
        addProperty("message", message)
        addProperty("longTime", System.currentTimeMillis())
        addProperty("stringTime", "")
        addProperty("codeV", 0)
        add("result", result)
        tag?.let { addProperty("tag", it) }
    }

    private fun data(result: JsonObject) = JsonObject().apply { add("data", result) }

    private fun page(items: List<JsonElement>, pageNo: Int, pageSize: Int) = JsonObject().apply {
        val size = pageSize.coerceAtLeast(1)
        val no = pageNo.coerceAtLeast(1)
        addProperty("recCount", items.size)
        addProperty("pageCount", (items.size + size - 1) / size)
        add("pageContent", JsonArray().apply { items.drop((no - 1) * size).take(size).forEach { add(it) } })
        addProperty("pageNo", no)
        addProperty("pageSize", size)
    }

    private fun plain(json: JsonElement) = Reply("application/json;charset=UTF-8", gson.toJson(absolute(json)).toByteArray())

    private fun secret(json: JsonElement) =
        Reply("text/plain;charset=UTF-8", cipher.encrypt_requeset(gson.toJson(absolute(json))).toByteArray())

    /** Refuses a licence request; a login body carries deviceInfo, whose first field is the session the app checks. */
    private fun refuse(code: String, message: String, body: String): JsonObject {
        val fields = runCatching { params(cipher.decrypt_response(body), false) }.getOrDefault(emptyMap())
        return result(null, code, message, fields["info"]?.substringBefore('|')?.takeIf { it.isNotEmpty() })
    }

    // ---- catalogue ----

    private val albums get() = catalogue.list("albums")
    private val subjects get() = catalogue.list("subjects")

    private fun album(id: Int) = albums.firstOrNull { it.int("albumId") == id }
    private fun column(id: Int) = catalogue.list("columns").firstOrNull { it.int("cpId") == id }

    /** The values an album answers to in searches and filters: products, columns, channels, area, year, tags. */
    private fun tokens(album: JsonObject): Set<String> {
        val columns = album.ints("columns")
        return (columns.map { "$it" } + columns.mapNotNull { column(it)?.str("product") } + album.ints("channels").map { "$it" } +
                album.str("area").orEmpty().split("|") + album.str("year").orEmpty() + album.strings("tags")).toSet() - ""
    }

    private fun visible(album: JsonObject, adult: Int) = (adult == 1 || album.int("adult") != 1) && !album.has("removed")

    private fun matches(album: JsonObject, keywords: String) = keywords.isBlank() ||
            listOf("albumName", "albumTitle", "albumEnglishName", "actors", "directors")
                .any { album.str(it).orEmpty().contains(keywords.trim(), ignoreCase = true) }

    private fun find(keywords: String, tokens: List<String>, adult: Int) = albums.filter { album ->
        visible(album, adult) && matches(album, keywords) && tokens.filter { it.isNotBlank() }.all { it in tokens(album) }
    }

    private fun albumBean(album: JsonObject) = JsonObject().apply {
        val episodes = album.list("episodes").size
        addProperty("contentId", album.int("albumId"))
        addProperty("contentName", album.str("albumName"))
        addProperty("albumTitle", album.str("albumTitle"))
        addProperty("contentType", 0)
        addProperty("albumType", "${album.int("albumType")}")
        addProperty("contentPosters", album.str("picUrl"))
        addProperty("picUrl", album.str("picUrl"))
        addProperty("blueRayImg", album.str("picUrl"))
        addProperty("episodeTotal", "$episodes")
        addProperty("episodeUpdated", "$episodes")
        addProperty("albumDesc", album.str("albumDesc"))
        addProperty("score", album.get("score")?.asString)
        addProperty("isAlbum", 0)
        addProperty("hasFinished", 1)
    }

    private fun subjectAsAlbum(subject: JsonObject) = JsonObject().apply {
        addProperty("contentId", subject.int("subjectId"))
        addProperty("contentName", subject.str("subjectName"))
        addProperty("albumTitle", subject.str("subjectName"))
        addProperty("contentType", 1)
        addProperty("contentPosters", subject.str("subjectPosters"))
        addProperty("picUrl", subject.str("subjectPosters"))
        addProperty("albumDesc", subject.str("subjectDesc"))
        addProperty("isAlbum", 1)
    }

    private fun products(key: String) = JsonArray().apply {
        catalogue.list("products").filter { key.isBlank() || it.str("productKey") == key }.forEach { product ->
            add(copy(product, "filterParams").apply {
                get("extendData")?.takeIf { it.isJsonObject }?.let { addProperty("extendData", gson.toJson(absolute(it))) }
            })
        }
    }

    private fun filterParams(key: String) =
        catalogue.list("products").firstOrNull { it.str("productKey") == key }?.get("filterParams") ?: JsonArray()

    private fun columnBeans(key: String) = JsonArray().apply {
        catalogue.list("columns").filter { key.isBlank() || it.str("product") == key }.forEach { column ->
            val id = column.int("cpId")
            add(copy(column, "product").apply {
                addProperty("id", "$id")
                addProperty("isEffective", 1)
                addProperty("contentversion", md5(columnContent(id, "", "").joinToString { it.toString() }))
                addProperty("channelversion", md5(channelBeans(id).joinToString { it.toString() }))
            })
        }
    }

    private fun columnContent(columnId: Int, chnTags: String, operationTags: String): List<JsonObject> {
        val tags = listOf(chnTags, operationTags).filter { it.isNotBlank() }
        val subjects = if (tags.isEmpty()) subjects.filter { columnId in it.ints("columns") }.map(::subjectAsAlbum) else emptyList()
        return subjects + find("", tags + "$columnId", 0).map(::albumBean)
    }

    private fun channelBeans(columnId: Int) = catalogue.list("channels").filter { it.int("column") == columnId }
        .sortedBy { it.int("seq") }.mapIndexed { index, channel ->
            copy(channel, "column").apply {
                val content = find("", listOf("${channel.int("operationTagId")}"), 0).map(::albumBean)
                addProperty("cpId", columnId)
                addProperty("position", index)
                addProperty("version", md5(content.joinToString { it.toString() }))
                add("contentlist", JsonArray().apply { content.take(6).forEach { add(it) } })
            }
        }

    private fun subjectBeans(id: Int): List<JsonObject> {
        val chosen = subjects.filter { it.int("subjectId") == id }.ifEmpty { subjects.filter { id in it.ints("albums") } }
        return chosen.map { subject ->
            val content = subject.ints("albums").mapNotNull(::album).filter { visible(it, 0) }.map(::albumBean)
            copy(subject, "albums", "columns").apply {
                addProperty("cpId", subject.ints("columns").firstOrNull() ?: 0)
                addProperty("isEffective", 1)
                addProperty("rows", content.size)
                add("subjectContentList", JsonArray().apply { content.forEach { add(it) } })
            }
        }
    }

    private fun related(albumId: Int, cpId: Int): List<JsonObject> {
        fun traits(album: JsonObject) = album.ints("channels").map { "$it" }.toSet() + album.strings("tags")
        val base = album(albumId) ?: return emptyList()
        return albums.filter { it !== base && visible(it, 0) && (cpId <= 0 || cpId in it.ints("columns")) }
            .map { it to (traits(it) intersect traits(base)).size }.filter { it.second > 0 }
            .sortedByDescending { it.second }.map { albumBean(it.first) }
    }

    private fun detail(album: JsonObject) = copy(album, "columns", "channels", "tags", "episodes", "seasons", "adult").apply {
        val albumId = album.int("albumId")
        val cpId = album.ints("columns").firstOrNull() ?: 0
        val chnId = album.ints("channels").firstOrNull() ?: 0
        val episodes = album.list("episodes")
        addProperty("cpId", cpId)
        addProperty("chnId", chnId)
        addProperty("contentType", 0)
        addProperty("isEffective", 1)
        addProperty("episodeTotal", "${episodes.size}")
        addProperty("episodeUpdated", "${episodes.size}")
        addProperty("blueRayImg", album.str("picUrl"))
        addProperty("albumHorPic", album.str("backgroundImg"))
        add("extField", JsonObject().apply {
            addProperty("albumId", albumId)
            addProperty("albumName", album.str("albumName"))
            addProperty("cpId", cpId)
            addProperty("columnID", "$cpId")
            addProperty("columnName", column(cpId)?.str("name"))
            addProperty("contentType", 0)
        })
        add("videoList", JsonArray().apply {
            episodes.forEachIndexed { index, episode ->
                add(copy(episode, "media", "subtitles").apply {
                    addProperty("albumId", albumId)
                    addProperty("cpId", cpId)
                    addProperty("chnId", chnId)
                    addProperty("seq", index + 1)
                    addProperty("periods", "${index + 1}")
                    addProperty("cpVideoId", "${episode.int("videoId")}")
                    addProperty("isEffective", 1)
                    addProperty("isTrailer", 0)
                    addProperty("dolbyIndexs", "")
                    addProperty("picUrl", album.str("picUrl"))
                    addProperty("playUrlList", gson.toJson(absolute(JsonArray().apply {
                        add(JsonObject().apply { addProperty("contentType", "m3u8"); addProperty("m3u8Url", episode.str("media")) })
                    })))
                })
            }
        })
        add("seasonsList", JsonArray().apply {
            album.list("seasons").forEach { season ->
                add(copy(season).apply { addProperty("sumEpisodio", album(season.int("albumId"))?.list("episodes")?.size ?: 0) })
            }
        })
    }

    private fun subtitles(videoId: Int, type: String): JsonArray = JsonArray().apply {
        val kind = type.ifBlank { "srt" }
        if (kind != "srt" && kind != "jm") return@apply
        albums.forEach { album ->
            album.list("episodes").filter { it.int("videoId") == videoId }.forEach { episode ->
                episode.list("subtitles").forEachIndexed { index, subtitle ->
                    val file = subtitle.str("file").orEmpty()
                    add(JsonObject().apply {
                        addProperty("id", videoId * 10 + index)
                        addProperty("subtitleLang", subtitle.str("lang"))
                        addProperty("subtitleFileSize", "${File(dir, file).length()}")
                        addProperty("subtitleUrl", if (kind == "jm") "$file?type=jm" else file)
                        addProperty("subtitleType", kind)
                        addProperty("videoId", videoId)
                        addProperty("albumId", album.int("albumId"))
                        addProperty("status", 1)
                        addProperty("remark", "")
                    })
                }
            }
        }
    }

    /** The VOD paths join their path values with '-', e.g. col_content/1-20---101-0.json. */
    private fun vod(path: String, q: Map<String, String>): JsonObject {
        val name = path.substringAfterLast('/').removeSuffix(".json")
        val v = name.split("-")
        fun i(index: Int) = v.getOrNull(index)?.toIntOrNull() ?: 0
        fun qi(key: String) = q[key]?.toIntOrNull() ?: 0
        fun qs(key: String) = q[key].orEmpty()
        return when (path.substringBefore('/')) {
            "so.json" -> result(page(find(qs("keywords"), listOf(qs("procode"), qs("contentType")), qi("adult"))
                .map(::albumBean), qi("pageNo"), qi("pageSize")))
            "filter.json" -> result(page(find(qs("keywords"), qs("filter").split(",") + qs("productid"), qi("adult"))
                .map(::albumBean), qi("pageNo"), qi("pageSize")))
            "subtitle.json" -> result(subtitles(qi("videoId"), qs("subtilteType")))
            "Recommend" -> result(page(related(i(3), i(2)), i(0), i(1)))
            "col_content" -> result(page(columnContent(i(4), v.getOrElse(2) { "" }, v.getOrElse(3) { "" }), i(0), i(1)))
            "channel" -> result(JsonArray().apply { channelBeans(i(0)).forEach { add(it) } })
            // label and orderbyType select nothing here: the catalogue has no second-level labels and keeps its order
            "classify_content" -> result(page(find("", listOf("${i(2)}"), 0).map(::albumBean), i(0), i(1)))
            "subject" -> result(JsonArray().apply { subjectBeans(i(0)).forEach { add(it) } })
            "albumInfo" -> album(i(0))?.takeUnless { it.has("removed") }?.let { result(detail(it)) } ?: result(null, OK, "Album not found")
            else -> throw IllegalArgumentException("unknown VOD path $path")
        }
    }

    /** A watch page for a catalogue trailer's key: the player JSON (ytInitialPlayerResponse) with the trailer's stream. */
    private fun watchPage(key: String): Reply {
        val trailer = albums.flatMap { it.list("trailer") }.firstOrNull { it.str("key") == key }
            ?: return Reply("text/plain", "not found: $key".toByteArray(), 404)
        // A real watch page's player response carries far more, such as adaptiveFormats and an
        // itag on each format. This page has a single 720p MP4 format, whose url is the trailer's
        // media path made absolute.
        val format = JsonObject().apply {
            addProperty("url", trailer.str("media"))
            addProperty("qualityLabel", "720p")
            addProperty("mimeType", "video/mp4")
        }
        val player = JsonObject().apply { add("streamingData", JsonObject().apply { add("formats", JsonArray().apply { add(format) }) }) }
        val page = "<html><body><script>var ytInitialPlayerResponse = ${gson.toJson(absolute(player))};</script></body></html>"
        return Reply("text/html;charset=UTF-8", page.toByteArray())
    }

    private fun helpConfig(request: Map<String, String>) = JsonArray().apply {
        catalogue.list("helpConfig").filter { request["code"].isNullOrBlank() || it.str("code") == request["code"] }
            .forEach { add(it) }
    }

    /** Hands back the play URL with a token valid for the catalogue's ttl, on this server's host. */
    private fun dispatch(request: Map<String, String>): JsonObject {
        val url = runCatching { String(Base64.getDecoder().decode(request["url"].orEmpty()), Charsets.UTF_8) }.getOrDefault("")
        if (!url.startsWith(baseUrl + "media/") || !mediaFile(url.removePrefix(baseUrl.dropLast(1)).substringBefore('?')).isFile) {
            return result(null, UNAVAILABLE, "Unknown play url")
        }
        val ttl = catalogue.obj("dispatch").int("ttlSeconds")
        val now = System.currentTimeMillis() / 1000
        return result(JsonObject().apply {
            addProperty("expireTime", ttl)
            addProperty("url", url + (if ('?' in url) "&" else "?") + "token=st=$now~exp=${now + ttl}")
            addProperty("country", catalogue.obj("ipInfo").str("countryCode"))
            add("hosts", JsonArray().apply {
                add(JsonObject().apply { addProperty("sort", 1); addProperty("hosts", server!!.address.address.hostAddress) })
            })
            add("domain", JsonArray())
        })
    }

    private fun apps(bundleIds: String) = JsonArray().apply {
        val wanted = bundleIds.split(',', ';', '|').map { it.trim() }.toSet()
        catalogue.list("apps").filter { it.str("bundleId") in wanted }.forEach { app ->
            val apk = mediaFile(app.str("apk").orEmpty())
            add(copy(app, "apk", "version").apply {
                addProperty("latestVersion", app.obj("version").str("versionNo"))
                add("version", copy(app.obj("version")).apply {
                    addProperty("mD5", md5(apk.readBytes()))
                    addProperty("size", apk.length())
                    addProperty("appSize", "${apk.length()}")
                    addProperty("versionUrl", app.str("apk"))
                })
            })
        }
    }

    private fun upload(path: String, body: String) {
        uploads.computeIfAbsent(path) { CopyOnWriteArrayList() }.add(body)
    }

    // ---- media ----

    private fun mediaFile(path: String): File {
        val root = File(dir, "media").canonicalFile
        val file = File(dir, path.removePrefix("/")).canonicalFile
        require(file.path.startsWith(root.path + File.separator)) { "outside the media folder: $path" }
        return file
    }

    /** Serves a media file; an SRT asked for as type=jm is sent encrypted line by line, as the app's "jm" subtitles are. */
    private fun media(path: String, q: Map<String, String>): Reply {
        val file = mediaFile(URLDecoder.decode(path, "UTF-8"))
        if (!file.isFile) return Reply("text/plain", "not found: $path".toByteArray(), 404)
        if (q["type"] == "jm") {
            val lines = file.readLines(Charsets.UTF_8).map { cipher.encrypt_requeset(it) }
            return Reply("text/plain;charset=UTF-8", lines.joinToString("\n").toByteArray())
        }
        val type = when (file.extension) {
            "m3u8" -> "application/vnd.apple.mpegurl"
            "ts" -> "video/mp2t"
            "srt" -> "application/x-subrip;charset=UTF-8"
            "png" -> "image/png"
            "apk" -> "application/vnd.android.package-archive"
            else -> "application/octet-stream"
        }
        return Reply(type, file.readBytes())
    }

    // ---- helpers ----

    /** Catalogue paths under /media/ become URLs of this server. */
    private fun absolute(json: JsonElement?): JsonElement? = when {
        json == null || json.isJsonNull -> json
        json.isJsonObject -> JsonObject().also { out -> json.asJsonObject.entrySet().forEach { (k, v) -> out.add(k, absolute(v)) } }
        json.isJsonArray -> JsonArray().also { out -> json.asJsonArray.forEach { out.add(absolute(it)) } }
        json.asJsonPrimitive.isString && json.asString.startsWith("/media/") -> JsonPrimitive(baseUrl + json.asString.substring(1))
        else -> json
    }

    private fun params(text: String?, decode: Boolean): Map<String, String> =
        text.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val key = it.substringBefore('=')
            val value = it.substringAfter('=', "")
            if (decode) URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8") else key to value
        }

    private fun copy(source: JsonObject, vararg without: String) = JsonObject().apply {
        source.entrySet().filter { it.key !in without }.forEach { add(it.key, it.value.deepCopy()) }
    }

    private fun md5(text: String) = md5(text.toByteArray())

    private fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    private fun JsonObject.str(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asString
    private fun JsonObject.int(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asInt ?: 0
    private fun JsonObject.obj(key: String) = getAsJsonObject(key) ?: JsonObject()
    private fun JsonObject.list(key: String) = getAsJsonArray(key)?.map { it.asJsonObject } ?: emptyList()
    private fun JsonObject.ints(key: String) = getAsJsonArray(key)?.map { it.asInt } ?: emptyList()
    private fun JsonObject.strings(key: String) = getAsJsonArray(key)?.map { it.asString } ?: emptyList()
}
