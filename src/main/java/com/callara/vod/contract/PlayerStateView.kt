/*
 * View contract over player state. Through it, callers read and set tracks, quality, speed, audio,
 * volume and subtitles, and read position and duration. Progress is reported together with a
 * source snapshot.
 */
package com.callara.vod.contract

import com.callara.vod.player.PlayerTrackInfo
import com.xyz.base.app.mvp.MvpView
import com.xyz.module.vod.album.Album2
import com.xyz.module.vod.album.SubtitleAdjustment
import java.io.File

interface PlayerStateView : MvpView {
    fun setCurrentTrackIndex(index: Int)

    fun setCurrentTrack(track: PlayerTrackInfo)

    fun setVideoQuality(selection: Int)

    fun getVideoQuality(): Int

    fun getAudioTrackIndex(): Int

    fun setSpeedIndex(index: Int)

    fun setSubtitleUrl(url: String)

    fun getSubtitleIndex(): Int

    fun getSpeedIndex(): Int

    fun setAudioIndex(index: Int)

    fun selectTrack(track: PlayerTrackInfo)

    fun getCurrentPosition(): Int

    fun getDuration(): Int

    fun getTrackInfo(): List<PlayerTrackInfo>

    fun setVolume(setting: Int)

    fun getVolume(): Int

    /**
     * The return type is nullable, so callers must handle a missing track.
     */
    fun getTrackAt(index: Int): PlayerTrackInfo?

    fun setEpisode(episodeData: Album2.Episode)

    fun saveTrackFile(file: File?, adjustment: SubtitleAdjustment?)

    /**
     * Takes a callback instead of returning a value, so the work can be deferred until the seek
     * finishes.
     */
    fun runOnSeekDone(action: () -> Unit)

    fun reportProgress(
        progressSnapshot: Album2.Source,
        playback: String,
        historyProgress: Int,
    )

    fun isPaused(): Boolean
}
