/*
 * Describes an extraction result as video streams that each carry a URL and a quality, plus
 * subtitles that carry a format.
 */
package com.xyz.module.y2extractor

interface MediaInfo2 {

    fun getVideos(): List<Video>

    interface Video {
        fun getUrl(): String
        fun getQuality(): Quality

        // Rank runs from 1 for 144p to 5 for 1080p, and UNKNOWN is 0, so it sorts below every
        // known quality.
        enum class Quality(
            private val rank: Int
        ) {
            _144P(1), //144p (256x144)
            _360P(2), //360p (640x360)
            _480P(3), //480p (854x480)
            _720P(4), //720p (1280x720)
            _1080P(5), //1080p (1920x1080)
            UNKNOWN(0),
            ;

            fun getRank(): Int = rank
        }
    }

    interface Subtitle {
        fun getFormat(): SubtitleFormat

        enum class SubtitleFormat {
            VTT,
            TTML,
            TRANSCRIPT1,
            TRANSCRIPT2,
            TRANSCRIPT3,
            SRT,
            UNKNOWN,
        }
    }
}
