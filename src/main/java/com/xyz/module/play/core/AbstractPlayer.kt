/*
 * Template base for players that keeps a cached track list and a per-type track map. prepareAsync
 * clears both before calling prepareTracks. addTrack forwards to onAddTrack and then records the
 * track under its type. getTrackInfo builds the list only once, until the next prepareAsync.
 */
package com.xyz.module.play.core

import android.util.SparseArray

/**
 * 抽象播放器封装。
 */
abstract class AbstractPlayer : MediaPlayerApi {

    private val tracks = mutableListOf<TrackInfo>()
    private val tracksByType = SparseArray<TrackInfo>()

    /**
     * 在准备阶段，清除所有轨迹。
     */
    final override fun prepareAsync() {
        tracks.clear()
        tracksByType.clear()
        prepareTracks()
    }

    /**
     * 准备轨迹。
     */
    abstract fun prepareTracks()

    /**
     * 封装轨迹添加方法。
     *
     * @param trackInfo 轨迹信息
     */
    final override fun addTrack(trackInfo: TrackInfo) {
        onAddTrack(trackInfo)
        // A later track of the same type replaces the earlier one in the map.
        tracksByType.put(trackInfo.getTrackType(), trackInfo)
    }

    /**
     * 添加轨迹。
     *
     * @param trackInfo 轨迹信息
     */
    abstract fun onAddTrack(trackInfo: TrackInfo)

    /**
     * 构建轨迹信息。
     */
    abstract fun buildTrackInfo(): Array<TrackInfo>

    /**
     * 返回经过构建的轨迹类信息。
     */
    final override fun getTrackInfo(): Array<TrackInfo> {
        return if (tracks.isEmpty()) {
            buildTrackInfo().also { tracks.addAll(it) }
        } else {
            tracks.toTypedArray()
        }
    }
}
