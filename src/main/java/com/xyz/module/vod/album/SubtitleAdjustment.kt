/*
 * Stores per-subtitle adjustments as a Realm object keyed by the subtitle id, holding a position
 * offset, a time offset and a format. fromSource starts a new one from an Album2.Subtitle.
 */
package com.xyz.module.vod.album

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable

open class SubtitleAdjustment @JvmOverloads constructor(
    @PrimaryKey
    var id: Int = -1,
    var videoId: Int = -1,
    var positionOffset: Float = 0F,
    var timeOffset: Long = 0,
    var format: String = ""
) : RealmObject(), Serializable {

    override fun toString(): String {
        return "SubtitleAdjustment(id=$id, videoId=$videoId, positionOffset=$positionOffset, timeOffset=$timeOffset, format='$format')"
    }

    companion object {

        /**
         * Both offsets start at zero, and id, videoId and format come from the subtitle.
         */
        fun fromSource(subtitleSource: Album2.Subtitle): SubtitleAdjustment = SubtitleAdjustment(
            id = subtitleSource.id,
            videoId = subtitleSource.videoId,
            positionOffset = 0F,
            timeOffset = 0,
            format = subtitleSource.format
        )
    }
}
