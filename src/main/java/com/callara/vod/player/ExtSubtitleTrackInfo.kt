/*
 * Adapts an album subtitle entry to the ijk track interface: inline info and language come from
 * the subtitle's tag and language, and the format is a placeholder object built lazily once per
 * track.
 */
package com.callara.vod.player

import com.xyz.module.vod.album.Album2
import tv.danmaku.ijk.media.player.misc.IMediaFormat
import tv.danmaku.ijk.media.player.misc.ITrackInfo

class ExtSubtitleTrackInfo(private val subtitleSource: Album2.Subtitle) : ITrackInfo {

    private val subtitleFormat by lazy { ExtSubtitleFormat(subtitleSource) }

    override fun getFormat(): IMediaFormat {
        return subtitleFormat
    }

    override fun getInfoInline(): String {
        return subtitleSource.tag
    }

    override fun getLanguage(): String {
        return subtitleSource.language
    }

    override fun getTrackType(): Int {
        // Fixed value for every instance, whatever the subtitle source holds.
        return 4
    }

    /**
     * Two track infos are equal when they wrap equal subtitle sources, and hashCode follows the
     * same source, so such wrappers match in sets and lookups.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ExtSubtitleTrackInfo

        return subtitleSource == other.subtitleSource
    }

    override fun hashCode(): Int {
        return subtitleSource.hashCode()
    }

    class ExtSubtitleFormat(private val subtitleSource: Album2.Subtitle) : IMediaFormat {

        /**
         * Returns -1 whatever the key; the format carries no metadata, only identity through its
         * source.
         */
        override fun getInteger(key: String): Int {
            return -1
        }

        override fun getString(key: String): String {
            return ""
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ExtSubtitleFormat

            return subtitleSource == other.subtitleSource
        }

        override fun hashCode(): Int {
            return subtitleSource.hashCode()
        }


    }
}
