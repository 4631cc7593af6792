/*
 * Wraps another ITrackInfo and forwards all four getters to it unchanged; it defines no equals or
 * hashCode, so two wrappers around one track compare unequal.
 */
package com.callara.vod.player

import tv.danmaku.ijk.media.player.misc.IMediaFormat
import tv.danmaku.ijk.media.player.misc.ITrackInfo

class TrackInfoWrapper(private val trackInfo: ITrackInfo) : ITrackInfo {
    override fun getFormat(): IMediaFormat {
        return trackInfo.format
    }

    override fun getInfoInline(): String {
        return trackInfo.infoInline
    }

    override fun getLanguage(): String {
        return trackInfo.language
    }

    override fun getTrackType(): Int {
        return trackInfo.trackType
    }
}
