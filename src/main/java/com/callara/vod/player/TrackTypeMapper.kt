package com.callara.vod.player

/**
 * Maps the play-core track types to ijk's ITrackInfo types. The play-core engines already report
 * ijk's numbering (1 video, 2 audio, 3 timed text, 4 subtitle, 5 metadata), so the value is kept.
 */
object TrackTypeMapper {
    fun toIjkTrackType(trackType: Int): Int = trackType
}
