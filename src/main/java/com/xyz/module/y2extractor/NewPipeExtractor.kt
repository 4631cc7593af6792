/*
 * Extracts streams for a link with the NewPipe library and adapts the resulting StreamInfo to
 * MediaInfo2. parse asks StreamInfo.getInfo for the link. NewPipeResult then maps each video
 * stream to a quality by its resolution label and each subtitle stream to a format by its
 * MediaFormat.
 */
package com.xyz.module.y2extractor

import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.util.Locale
import org.schabi.newpipe.extractor.MediaFormat
import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.exceptions.ExtractionException
import org.schabi.newpipe.extractor.localization.Localization
import org.schabi.newpipe.extractor.services.youtube.YoutubeService
import org.schabi.newpipe.extractor.stream.StreamInfo
import org.schabi.newpipe.extractor.stream.SubtitlesStream
import org.schabi.newpipe.extractor.stream.VideoStream

class NewPipeExtractor : Extractor() {

    companion object {
        /**
         * Runs once, when NewPipeExtractor first initializes, so NewPipe.init receives a
         * NewPipeDownloader and the default Locale before any parse.
         */
        init {
            NewPipe.init(NewPipeDownloader(), Localization.fromLocale(Locale.getDefault()))
        }
    }

    /**
     * Holds the StreamInfo and builds fresh wrapper lists from it on every getVideos or
     * getSubtitles call.
     */
    private class NewPipeResult(
        private val streamInfo: StreamInfo
    ) : MediaResult() {

        override fun buildVideos(): List<MediaInfo2.Video> {
            // Videos are wrapped as they come, and ordering by quality is left to
            // MediaResult.getVideos.
            return streamInfo.videoStreams.map { NewPipeVideo(it) }
        }

        /**
         * Subtitles keep NewPipe's order, since MediaResult does not sort them.
         */
        override fun buildSubtitles(): List<MediaInfo2.Subtitle> {
            return streamInfo.subtitles.map { NewPipeSubtitle(it) }
        }

        private class NewPipeVideo(
            private val videoStream: VideoStream
        ) : MediaInfo2.Video {

            override fun getQuality(): MediaInfo2.Video.Quality {
                // Only exact labels match, so any other text, say 240p or 720p60, becomes UNKNOWN
                // and sorts last.
                return when (videoStream.resolution) {
                    "144p" -> MediaInfo2.Video.Quality._144P
                    "360p" -> MediaInfo2.Video.Quality._360P
                    "480p" -> MediaInfo2.Video.Quality._480P
                    "720p" -> MediaInfo2.Video.Quality._720P
                    "1080p" -> MediaInfo2.Video.Quality._1080P
                    else -> MediaInfo2.Video.Quality.UNKNOWN
                }
            }

            override fun getUrl(): String = videoStream.url
        }

        private class NewPipeSubtitle(
            private val subtitlesStream: SubtitlesStream
        ) : MediaInfo2.Subtitle {

            override fun getFormat(): MediaInfo2.Subtitle.SubtitleFormat {
                return when (subtitlesStream.format) {
                    // Audio and video container formats map to UNKNOWN explicitly, each subtitle
                    // MediaFormat maps to its same-named SubtitleFormat, and any other value falls
                    // to else.
                    MediaFormat.MPEG_4,
                    MediaFormat.v3GPP,
                    MediaFormat.WEBM,
                    MediaFormat.M4A,
                    MediaFormat.WEBMA,
                    MediaFormat.MP3,
                    MediaFormat.OPUS,
                    MediaFormat.OGG,
                    MediaFormat.WEBMA_OPUS,
                    -> MediaInfo2.Subtitle.SubtitleFormat.UNKNOWN
                    MediaFormat.SRT -> MediaInfo2.Subtitle.SubtitleFormat.SRT
                    MediaFormat.TRANSCRIPT1 -> MediaInfo2.Subtitle.SubtitleFormat.TRANSCRIPT1
                    MediaFormat.TRANSCRIPT2 -> MediaInfo2.Subtitle.SubtitleFormat.TRANSCRIPT2
                    MediaFormat.TRANSCRIPT3 -> MediaInfo2.Subtitle.SubtitleFormat.TRANSCRIPT3
                    MediaFormat.VTT -> MediaInfo2.Subtitle.SubtitleFormat.VTT
                    MediaFormat.TTML -> MediaInfo2.Subtitle.SubtitleFormat.TTML
                    else -> MediaInfo2.Subtitle.SubtitleFormat.UNKNOWN
                }
            }
        }
    }

    override fun getName(): String = "NewPipeExtractor"

    @Throws(UnsupportedEncodingException::class, MalformedURLException::class, ExtractionException::class)
    override fun parse(youtubeLink: String): MediaInfo2 {
        // Errors from getInfo propagate to Extractor.extract, which returns null for them.
        val streamInfo = StreamInfo.getInfo(YoutubeService(0), youtubeLink)
        return NewPipeResult(streamInfo)
    }
}
