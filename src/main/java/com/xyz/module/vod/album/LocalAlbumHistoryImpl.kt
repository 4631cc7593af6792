/*
 * A read-only AlbumHistory view over an optional LocalAlbumHistory record. When there is no
 * record, each getter falls back to a default: 0, an empty string, type 1 or the current time.
 * Stored Long positions are narrowed to Int. Instances sort with the most recent first, and
 * equality compares playback fields rather than album identity.
 */
package com.xyz.module.vod.album

import com.xyz.base.utils.TextUtils2.localize
import java.util.Date

class LocalAlbumHistoryImpl(private val localAlbumHistory: LocalAlbumHistory? = null) : AlbumHistory {
    override val albumId: Int
        get() = localAlbumHistory?.albumId ?: 0

    override val albumSourceId: Int
        get() = localAlbumHistory?.albumSourceId ?: 0

    override val channelId: Int
        get() = localAlbumHistory?.channelId ?: 0

    override val columnId: Int
        get() = localAlbumHistory?.columnId ?: 0

    /**
     * toInt keeps only the low 32 bits, so positions beyond the Int range wrap around.
     */
    override val currentPosition: Int
        get() = localAlbumHistory?.currentPosition?.toInt() ?: 0

    override val duration: Int
        get() = localAlbumHistory?.duration?.toInt() ?: 0

    override val name: String
        get() = localAlbumHistory?.albumTitle?.localize() ?: ""

    override val poster: String
        get() = localAlbumHistory?.poster ?: ""

    override val type: Int
        get() = localAlbumHistory?.type ?: 1

    /**
     * Returns the fraction of the duration played. For example, 30000 of 120000 gives 0.25. A zero
     * duration goes through float division, giving NaN for 0/0 and Infinity otherwise.
     */
    val progress: Float
        get() = if (localAlbumHistory != null) localAlbumHistory.currentPosition.toFloat() * 1.0F / localAlbumHistory.duration else 0.toFloat()

    /**
     * Only playStatus 1 counts as playing. Any other value, or no record, gives false.
     */
    val isPlaying: Boolean
        get() = localAlbumHistory?.playStatus == 1

    override val isPaid: Boolean
        get() = localAlbumHistory?.privateAlbum == 1

    /**
     * Without a record this is the time of the call, so each access returns a new Date.
     */
    override val lastWatched: Date
        get() = if (localAlbumHistory != null) {
            Date(localAlbumHistory.date)
        } else {
            Date()
        }

    /**
     * Passes name converted by toPinyinString, plus "en", to localize. Without a record it falls
     * back to name, which is then empty.
     */
    override val localizedTitle: String
        get() {
            return localAlbumHistory?.albumTitle?.let {
                it.localize(
                    name.toPinyinString(),
                    "en"
                )
            } ?: name
        }

    override val albumDesc: String
        get() = ""

    override val blueRayImage: String
        get() = ""

    override val blueRayImageUrl: String
        get() = ""

    override val score: String
        get() = ""

    /**
     * The arguments are reversed, so a later lastWatched sorts first. For example, times 200 and
     * 100 put the 200 item ahead.
     */
    override fun compareTo(other: AlbumHistory): Int {
        return other.lastWatched.time.compareTo(this.lastWatched.time)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as LocalAlbumHistoryImpl

        // albumId is not compared, so histories of different albums are equal when their time,
        // progress, position, source and play state match.
        if (lastWatched != other.lastWatched) return false
        if (progress != other.progress) return false
        if (duration != other.duration) return false
        if (currentPosition != other.currentPosition) return false
        if (albumSourceId != other.albumSourceId) return false
        if (isPlaying != other.isPlaying) return false

        return true
    }

    /**
     * The hash uses only albumSourceId, which equals also compares, so equal objects share a hash.
     */
    override fun hashCode(): Int {
        return this.albumSourceId
    }

    override fun toString(): String {
        return "LocalAlbumHistoryImpl(localAlbumHistory=$localAlbumHistory)"
    }
}
