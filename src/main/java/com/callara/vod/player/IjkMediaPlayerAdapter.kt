/*
 * Wraps an IjkMediaPlayer behind ExtMediaPlayer, and inherits listener storage and notify helpers
 * from AbstractMediaPlayer. The constructor sets fixed decoder, network and rendering options on
 * the inner player. It also registers one callback of each kind that re-raises the event through
 * the notify helpers, so listeners set on this adapter receive the adapter as the source. Playback
 * calls pass straight through. Track selection is filtered through selectedTracks, which remembers
 * the last index chosen for each track type and is cleared by prepareAsync.
 */
package com.callara.vod.player

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaFormat
import android.net.Uri
import android.util.SparseIntArray
import android.view.Surface
import android.view.SurfaceHolder
import java.io.FileDescriptor
import java.io.IOException
import java.io.InputStream
import tv.danmaku.ijk.media.player.AbstractMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.MediaInfo
import tv.danmaku.ijk.media.player.misc.ITrackInfo

class IjkMediaPlayerAdapter : AbstractMediaPlayer(), ExtMediaPlayer {

  /**
   * Created with the adapter and configured once in init. Every call below forwards to this
   * instance.
   */
  private val ijkPlayer = IjkMediaPlayer()

  override fun setAudioAttributes(audioAttributes: AudioAttributes) {
    super.setAudioAttributes(audioAttributes)
  }

  /**
   * Both getting and setting the speed go to the inherited implementation, not to ijkPlayer.
   */
  override fun getPlaybackSpeed(): Float {
    return super.getPlaybackSpeed()
  }

  override fun setStreamIndex(streamIndex: Int) {
    super.setStreamIndex(streamIndex)
  }

  override fun addSubtitleSource(inputStream: InputStream, mediaFormat: MediaFormat) {
    super.addSubtitleSource(inputStream,mediaFormat)
  }

  override fun setPlaybackSpeed(speed: Float) {
    super.setPlaybackSpeed(speed)
  }

  // last selected track index per track type
  private val selectedTracks = SparseIntArray()

  /**
   * Runs once at construction, so every option is already set before any setDataSource or
   * prepareAsync call. The numeric first arguments are passed through as given.
   */
  init {
      // configure default player options
    ijkPlayer.setOption(4, "mediacodec", 1)
    ijkPlayer.setOption(4, "mediacodec-mpeg4", 1)
    ijkPlayer.setOption(4, "mediacodec-mpeg2", 1)
    ijkPlayer.setOption(4, "mediacodec-avc", 1)
    ijkPlayer.setOption(4, "mediacodec-all-videos", 1)
    ijkPlayer.setOption(4, "mediacodec-hevc", 1)
    ijkPlayer.setOption(4, "opensles", 0)
    ijkPlayer.setOption(1, "reconnect", 1)
    ijkPlayer.setOption(4, "mediacodec-auto-rotate", 1)
    ijkPlayer.setOption(
      4,
      "mediacodec-handle-resolution-change",
      1
    )
    ijkPlayer.setOption(4, "overlay-format", 909203026)
    ijkPlayer.setOption(4, "framedrop", 1)
    ijkPlayer.setOption(4, "start-on-prepared", 0)
    ijkPlayer.setOption(1, "http-detect-range-support", 1)
    ijkPlayer.setOption(2, "skip_loop_filter", 0)


    // 限制帧率
    ijkPlayer.setOption(4, "max-fps", 30)

    // The inner player's own listeners are always set here. The player argument is ignored, and
    // each notify helper calls whatever listener is registered on this adapter when the event
    // fires, so adapter listeners can be replaced later without touching ijkPlayer.
    ijkPlayer.setOnPreparedListener { notifyOnPrepared() }
    ijkPlayer.setOnInfoListener { _, what, extra -> notifyOnInfo(what, extra) }
    ijkPlayer.setOnBufferingUpdateListener { _, percent -> notifyOnBufferingUpdate(percent) }
    // The result of notifyOnError becomes the inner listener's return value.
    ijkPlayer.setOnErrorListener { _, what, extra -> notifyOnError(what, extra) }
    ijkPlayer.setOnCompletionListener { notifyOnCompletion() }
    ijkPlayer.setOnSeekCompleteListener { notifyOnSeekComplete() }
    ijkPlayer.setOnTimedTextListener { _, text -> notifyOnTimedText(text) }
    ijkPlayer.setOnVideoSizeChangedListener { _, width, height, sarNum, sarDen ->
      notifyOnVideoSizeChanged(width, height, sarNum, sarDen)
    }

  }

  override fun getAudioSessionId(): Int = ijkPlayer.audioSessionId

  override fun getCurrentPosition(): Long = ijkPlayer.currentPosition

  override fun getDataSource(): String = ijkPlayer.dataSource

  override fun getDuration(): Long = ijkPlayer.duration

  override fun getMediaInfo(): MediaInfo = ijkPlayer.mediaInfo

  /**
   * Any exception thrown while reading the inner player's tracks gives an empty array, which makes
   * selectTrack return early.
   */
  override fun getTrackInfo(): Array<ITrackInfo> = runCatching<Array<ITrackInfo>> { ijkPlayer.trackInfo }
      .getOrDefault(emptyArray())

  override fun getVideoSarDen(): Int = ijkPlayer.videoSarDen
  override fun getVideoSarNum(): Int = ijkPlayer.videoSarNum
  override fun getVideoHeight(): Int = ijkPlayer.videoHeight
  override fun getVideoWidth(): Int = ijkPlayer.videoWidth
  override fun isLooping(): Boolean = ijkPlayer.isLooping
  override fun isPlayable(): Boolean = ijkPlayer.isPlayable
  override fun isPlaying(): Boolean = ijkPlayer.isPlaying

  override fun pause() = ijkPlayer.pause()
  /**
   * Clearing the map after starting the prepare drops selections recorded for the previous source.
   * As a result, the first selectTrack for each type on the new source always reaches ijkPlayer.
   */
  override fun prepareAsync() {
    ijkPlayer.prepareAsync()
    selectedTracks.clear()
  }

  override fun release() = ijkPlayer.release()
  override fun reset() = ijkPlayer.reset()
  override fun seekTo(l: Long) = ijkPlayer.seekTo(l)
  /**
   * Skips the call when the same index is already recorded for that track's type. A missing entry
   * reads as -1, which no valid index equals. Example: selecting 2 for a type and then 2 again
   * calls ijkPlayer once, while a later 3 calls it again and replaces the record. Any exception
   * from the call is swallowed.
   */
  override fun selectTrack(trackIndex: Int) {
    val trackInfo = getTrackInfo().getOrNull(trackIndex)?: return
    if(selectedTracks.get(trackInfo.trackType, -1) != trackIndex){
      // The index is recorded only after the call succeeds, so if selectTrack throws, a retry with
      // the same index is attempted again.
      try {
        ijkPlayer.selectTrack(trackIndex)
        selectedTracks.put(trackInfo.trackType, trackIndex)
      } catch (e: Exception) {
      }
    }
  }


  override fun setAudioStreamType(streamtype: Int) {
    ijkPlayer.setAudioStreamType(streamtype)
  }

  /**
   * An IOException from ijkPlayer propagates, and the annotation declares it for Java callers.
   */
  @Throws(IOException::class)
  override fun setDataSource(context: Context?, uri: Uri?) {
    ijkPlayer.setDataSource(context, uri)
  }

  override fun setDisplay(sh: SurfaceHolder?) {
    ijkPlayer.setDisplay(sh)
  }

  override fun setKeepInBackground(keepInBackground: Boolean) {
    ijkPlayer.setKeepInBackground(keepInBackground)
  }

  override fun setLogEnabled(enable: Boolean) {
    ijkPlayer.setLogEnabled(enable)
  }

  override fun setLooping(looping: Boolean) {
    ijkPlayer.setLooping(looping)
  }

  override fun setScreenOnWhilePlaying(screenOn: Boolean) {
    ijkPlayer.setScreenOnWhilePlaying(screenOn)
  }

  override fun setSurface(surface: Surface?) {
    ijkPlayer.setSurface(surface)
  }

  override fun setVolume(leftVolume: Float, rightVolume: Float) {
    ijkPlayer.setVolume(leftVolume, rightVolume)
  }

  override fun setWakeMode(context: Context?, mode: Int) {
    ijkPlayer.setWakeMode(context, mode)
  }

  override fun start() = ijkPlayer.start()
  override fun stop() = ijkPlayer.stop()
  /**
   * Headers, context and uri are passed through unchanged, nulls included.
   */
  @Throws(IOException::class)
  override fun setDataSource(context: Context?, uri: Uri?, headers: Map<String, String>?) {
    ijkPlayer.setDataSource(context, uri, headers)
  }

  /**
   * An IOException from the descriptor overload propagates in the same way.
   */
  @Throws(IOException::class)
  override fun setDataSource(descriptor: FileDescriptor?) {
    ijkPlayer.setDataSource(descriptor)

  }

  override fun setDataSource(path: String?) {
    ijkPlayer.setDataSource(path)
  }

}
