/*
 * Extracts video links by fetching a parsing page for the Base64-encoded link and taking every
 * anchor with a target attribute inside its tables. Each link is then followed through 302
 * redirects to a final URL. The anchor text, read as label-width*height, decides each video's
 * quality bucket, and the list is returned without subtitles.
 */
package com.xyz.module.y2extractor

import com.xyz.base.utils.CodecUtils
import com.xyz.base.utils.Logger
import java.io.IOException
import org.jsoup.Jsoup
import java.net.URL
import javax.net.ssl.HttpsURLConnection

class FindYoutubeExtractor : Extractor() {

    private class FoundVideo(
        val pair: Pair<String, String>
    ) : MediaInfo2.Video {
        /**
         * The label part is unused. Buckets are checked largest first because neighbouring ranges
         * share endpoints. For example, 640*360=230400 lies in both the 144p and 360p ranges and
         * yields 360P, while 1280*720=921600 yields 720P. A negative product yields UNKNOWN. Text
         * lacking '-' or '*', or with non-numeric sizes, throws.
         */
        override fun getQuality(): MediaInfo2.Video.Quality {
            val label = pair.first.split("-")[0]
            val sizeStr = pair.first.split("-")[1].split("*")
            val width = sizeStr[0].toInt()
            val height = sizeStr[1].toInt()

            val _144p = 0..230400
            val _360p = 230400..345600
            val _480p = 345600..921600
            val _720p = 921600..2073600
            val _1080p = 2073600..Int.MAX_VALUE

            return when {
                _1080p.contains(width * height) -> MediaInfo2.Video.Quality._1080P
                _720p.contains(width * height) -> MediaInfo2.Video.Quality._720P
                _480p.contains(width * height) -> MediaInfo2.Video.Quality._480P
                _360p.contains(width * height) -> MediaInfo2.Video.Quality._360P
                _144p.contains(width * height) -> MediaInfo2.Video.Quality._144P
                else -> MediaInfo2.Video.Quality.UNKNOWN
            }
        }

        override fun getUrl(): String = pair.second
    }

    private class FoundMedia(
        private val pairs: List<Pair<String, String>>
    ) : MediaResult() {
        override fun buildVideos(): List<MediaInfo2.Video> {
            return pairs.map { FoundVideo(it) }
        }

        override fun buildSubtitles(): List<MediaInfo2.Subtitle> = emptyList()
    }

    override fun getName(): String = "FindYoutube"

    @Throws(IOException::class)
    override fun parse(youtubeLink: String): MediaInfo2 {
        // IOException from the fetch propagates out of parse, as declared.
        val doc = Jsoup.connect("https://www.findyoutube.com/parse.php?url=${CodecUtils.encodeBase64(youtubeLink)}").get()
        val tables = doc.select("table")
        val linkMap = mutableListOf<Pair<String, String>>()
        tables.forEach { element ->
            element.select("a").forEach {
                if (it.hasAttr("target")) {
                    // Each href is resolved here with its own blocking connection, so parse time
                    // grows with the number of anchors.
                    linkMap.add(it.text() to it.attr("href").resolveRedirect())
                }
            }
        }
        return FoundMedia(linkMap)
    }

    /**
     * On a 302, the Location header, matched case-insensitively, is resolved recursively. Any
     * other response code keeps the current link. Any throwable, including a non-HTTPS connection
     * failing the cast, is swallowed and keeps the link reached so far.
     */
    private fun String.resolveRedirect(): String {
        var redirect = this
        val url = URL(this)
        val con = url.openConnection()
        try {
            with(con as HttpsURLConnection) {
                // Automatic following is turned off so that the 302 and its Location header are
                // seen here.
                instanceFollowRedirects = false
                arrayOf(
                    "Accept" to "*/*",
                    "Accept-Encoding" to "gzip, deflate, br",
                    "Connection" to "keep-alive",
                    "Host" to url.host,
                    "User-Agent" to System.getProperty("http.agent")
                ).forEach {
                    // Default headers are only added when not already present on the connection.
                    if (!requestProperties.containsKey(it.first)) {
                        setRequestProperty(it.first, it.second)
                    }
                }
                connect()
                Logger.log("Response Code >>> ${responseCode}")
                if (responseCode == 302) {
                    redirect = headerFields.filter {
                        it.key.equals("Location", true)
                    }.values.firstOrNull()?.firstOrNull()?.resolveRedirect() ?: this@resolveRedirect
                }
            }
        } catch (t: Throwable) {
            // keep the original link when it cannot be resolved
        } finally {
            (con as? HttpsURLConnection)?.disconnect()
        }
        if (this != redirect) {
            Logger.log("Redirect >>> $this -> $redirect")
        }
        return redirect
    }
}
