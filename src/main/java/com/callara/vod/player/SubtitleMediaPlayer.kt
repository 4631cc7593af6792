/*
 * Wraps the platform media player to add speed control, subtitle sources attached by reflection,
 * and track selection that skips repeats. selectedTracks maps each track type to the index last
 * selected for it. prepareAsync clears this map, so a new source can select any track again.
 */
package com.callara.vod.player

import android.media.AudioAttributes
import android.media.MediaFormat
import android.os.Build
import android.util.SparseIntArray
import com.xyz.base.utils.Logger
import org.joor.Reflect
import java.io.InputStream
import tv.danmaku.ijk.media.player.AndroidMediaPlayer
import tv.danmaku.ijk.media.player.misc.ITrackInfo

class SubtitleMediaPlayer : AndroidMediaPlayer(), ExtMediaPlayer {

    private val selectedTracks = SparseIntArray()

    override fun getPlaybackSpeed(): Float {
        // Returns 0 when no platform player exists. Below Android M it always reports normal
        // speed, since playback params are not available there.
        if (internalMediaPlayer == null) return 0F

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            internalMediaPlayer.playbackParams.speed
        } else {
            1F
        }
    }

    override fun setPlaybackSpeed(speedFactor: Float) {
        if (internalMediaPlayer == null) return

        Logger.info("playerSpeed is $speedFactor")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Setting a speed on a player that is not playing can start playback, so that branch
            // pauses again right after applying the speed.
            if (internalMediaPlayer!!.isPlaying) {
                internalMediaPlayer.playbackParams = internalMediaPlayer.playbackParams.setSpeed(speedFactor)
            } else {
                internalMediaPlayer.playbackParams = internalMediaPlayer.playbackParams.setSpeed(speedFactor)
                internalMediaPlayer.pause()
            }
        }
    }

    override fun addSubtitleSource(inputStream: InputStream, mediaFormat: MediaFormat) {
        Reflect.on(internalMediaPlayer).call("addSubtitleSource", inputStream, mediaFormat)
    }

    override fun getTrackInfo(): Array<ITrackInfo> {
        // If the base call throws, an empty array is returned, so selectTrack then finds no track
        // and returns early.
        return runCatching {
            super.getTrackInfo()
        }.getOrNull() ?: emptyArray()
    }

    override fun prepareAsync() {
        super.prepareAsync()

        selectedTracks.clear()
    }

    override fun selectTrack(index: Int) {
        // An index outside the track list is ignored without error.
        val trackInfo = trackInfo.getOrNull(index) ?: return

        // skip if this track is already the selected one for its type
        if (selectedTracks.get(trackInfo.trackType, -1) == index) {
            return
        }

        // The index is recorded only after the player call succeeds, so if it throws, a retry
        // with the same index is attempted again.
        try {
            internalMediaPlayer.selectTrack(index)
            selectedTracks.put(trackInfo.trackType, index)
        } catch (e: Exception) {
        }
    }
}
