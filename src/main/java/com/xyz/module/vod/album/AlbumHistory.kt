/*
 * Extends Album with watch history: when it was last watched, a source id, and playback position
 * and duration. The interface is Comparable so histories can be sorted. The factory wraps a
 * LocalAlbumHistory, or builds an empty one, through LocalAlbumHistoryImpl.
 */
package com.xyz.module.vod.album

import java.util.Date

interface AlbumHistory : Comparable<AlbumHistory>, Album {
    val lastWatched: Date

    val albumSourceId: Int

    /**
     * 当前播放进度
     */
    val currentPosition: Int

    /**
     * 总时长
     */
    val duration: Int

    companion object AlbumHistoryFactory {
        fun fromHistory(localAlbumHistory: LocalAlbumHistory): AlbumHistory {
            val items = LocalAlbumHistoryImpl(localAlbumHistory)
            return items
        }

        fun createEmpty(): AlbumHistory {
            return LocalAlbumHistoryImpl()
        }
    }
}
