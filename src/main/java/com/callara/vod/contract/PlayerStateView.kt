/*
 * Declares what a playback view must offer its presenter. It reads and changes the decoder, play
 * line and the scale, ratio and speed modes as Int codes. It reports position, duration and
 * tracks, and it takes an episode or a source URL to play.
 */
package com.callara.vod.contract

import com.callara.vod.player.PlayerTrackInfo
import com.xyz.base.app.mvp.MvpView
import com.xyz.module.vod.album.Album2
import com.xyz.module.vod.album.SubtitleAdjustment
import java.io.File

interface PlayerStateView : MvpView {
    fun setDecoder(player: Int)

    fun setCurrentTrack(track: PlayerTrackInfo)

    fun setRatioMode(mode: Int)

    fun getDecoder(): Int

    fun getPlayLine(): Int

    fun setScaleMode(mode: Int)

    fun showCheckResult(text: String)

    fun getSpeedMode(): Int

    fun getRatioMode(): Int

    fun setSpeedMode(mode: Int)

    fun selectTrack(track: PlayerTrackInfo)

    fun getCurrentPosition(): Int

    /**
     * Position and duration come back as Int, while VodPlayView.updatePlayProgress takes Long
     * values, so callers widen them.
     */
    fun getDuration(): Int

    fun getTrackInfo(): List<PlayerTrackInfo>

    fun setPlayLine(route: Int)

    fun getScaleMode(): Int

    /**
     * The result is nullable, so callers must handle an index that yields no track.
     */
    fun getTrackAt(index: Int): PlayerTrackInfo?

    fun setEpisode(episodeData: Album2.Episode)

    fun saveTrackFile(file: File?, adjustment: SubtitleAdjustment?)

    fun runOnSeekDone(action: () -> Unit)

    /**
     * startPosition is an Int, unlike the Long progress values the presenter receives, so large
     * values must fit in Int range.
     */
    fun setVideoUri(
        videoSource: Album2.Source,
        url: String,
        startPosition: Int,
    )

    fun canSwitchAudioTrack(): Boolean
}
