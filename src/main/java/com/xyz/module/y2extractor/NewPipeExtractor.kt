package com.xyz.module.y2extractor

import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.util.Locale
import r.f.a.a.f
import r.f.a.a.n.e
import r.f.a.a.n.j
import r.f.a.a.n.k_2

class NewPipeExtractor : Extractor() {

    companion object {
        /**
         * Runs once, when NewPipeExtractor first initializes, so r.f.a.a.g.c receives a
         * NewPipeDownloader and the default Locale before any parse.
         */
        init {
            r.f.a.a.g.c(NewPipeDownloader(), r.f.a.a.l.c.a(Locale.getDefault()))
        }
    }

    private class NewPipeResult(
        private val streamInfo: e
    ) : MediaResult() {

        override fun buildVideos(): List<MediaInfo2.Video> {
            return streamInfo.o().map { NewPipeVideo(it) }
        }

        override fun buildSubtitles(): List<MediaInfo2.Subtitle> {
            return streamInfo.l().map { NewPipeSubtitle(it) }
        }

        private class NewPipeVideo(
            private val videoStream: k_2
        ) : MediaInfo2.Video {

            override fun getQuality(): MediaInfo2.Video.Quality {
                // Only these five exact labels map; anything else, such as "240p", becomes UNKNOWN
                // and sorts last.
                return when (videoStream.e()) {
                    "144p" -> MediaInfo2.Video.Quality._144P
                    "360p" -> MediaInfo2.Video.Quality._360P
                    "480p" -> MediaInfo2.Video.Quality._480P
                    "720p" -> MediaInfo2.Video.Quality._720P
                    "1080p" -> MediaInfo2.Video.Quality._1080P
                    else -> MediaInfo2.Video.Quality.UNKNOWN
                }
            }

            override fun getUrl(): String = videoStream.b
        }

        private class NewPipeSubtitle(
            private val subtitlesStream: j
        ) : MediaInfo2.Subtitle {

            override fun getFormat(): MediaInfo2.Subtitle.SubtitleFormat {
                return when (subtitlesStream.c()) {
                    // These formats are listed explicitly as UNKNOWN, and so is any value not
                    // matched below.
                    f.MPEG_4,
                    f.v3GPP,
                    f.WEBM,
                    f.M4A,
                    f.WEBMA,
                    f.MP3,
                    f.OPUS,
                    f.OGG,
                    f.WEBMA_OPUS,
                    -> MediaInfo2.Subtitle.SubtitleFormat.UNKNOWN
                    f.SRT -> MediaInfo2.Subtitle.SubtitleFormat.SRT
                    f.TRANSCRIPT1 -> MediaInfo2.Subtitle.SubtitleFormat.TRANSCRIPT1
                    f.TRANSCRIPT2 -> MediaInfo2.Subtitle.SubtitleFormat.TRANSCRIPT2
                    f.TRANSCRIPT3 -> MediaInfo2.Subtitle.SubtitleFormat.TRANSCRIPT3
                    f.VTT -> MediaInfo2.Subtitle.SubtitleFormat.VTT
                    f.TTML -> MediaInfo2.Subtitle.SubtitleFormat.TTML
                    else -> MediaInfo2.Subtitle.SubtitleFormat.UNKNOWN
                }
            }
        }
    }

    override fun getName(): String = "NewPipeExtractor"

    @Throws(UnsupportedEncodingException::class, MalformedURLException::class, r.f.a.a.j.c::class)
    override fun parse(youtubeLink: String): MediaInfo2 {
        // Errors thrown here reach Extractor.extract, which turns them into null, so a chain moves
        // on to its next extractor.
        val streamInfo = e.j(r.f.a.a.m.a.c(0), youtubeLink)
        return NewPipeResult(streamInfo)
    }
}
