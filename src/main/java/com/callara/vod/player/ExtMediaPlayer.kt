/*
 * Extends the ijk player interface with speed, audio attributes, stream index and subtitle-source
 * hooks; all but selectTrack default to no-ops, and getPlaybackSpeed defaults to 0.
 */
package com.callara.vod.player

import android.media.AudioAttributes
import android.media.MediaFormat
import java.io.InputStream
import tv.danmaku.ijk.media.player.IMediaPlayer

interface ExtMediaPlayer : IMediaPlayer {

    fun getPlaybackSpeed(): Float = 0F

    fun setPlaybackSpeed(speedFactor: Float) {}

    fun setAudioAttributes(audioAttributes: AudioAttributes) {}

    fun selectTrack(index: Int)

    fun setStreamIndex(streamIndex: Int) {}

    fun addSubtitleSource(inputStream: InputStream, mediaFormat: MediaFormat) {}
}
