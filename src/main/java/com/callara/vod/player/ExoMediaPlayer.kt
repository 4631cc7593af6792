/*
 * Adapts a player engine from com.xyz.library.player.exo to the ijkplayer-style ExtMediaPlayer
 * interface, so code written against IMediaPlayer can drive it. Most calls pass straight to
 * engine. The listener setters wrap each callback in a MediaPlayerApi listener that reports this
 * adapter, not the engine, as the source player. Track lists are rebuilt on every call by wrapping
 * engine tracks in ExoTrackInfo, and selectTrack looks an index up in that fresh list. The adapter
 * keeps a little state of its own: the last Uri data source, the last requested speed and the last
 * reported video size.
 */
package com.callara.vod.player

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaFormat
import android.net.Uri
import android.view.Surface
import android.view.SurfaceHolder
import com.xyz.module.play.core.MediaPlayerApi
import com.xyz.module.play.core.TrackInfo
import java.io.FileDescriptor
import java.io.InputStream
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.MediaInfo
import tv.danmaku.ijk.media.player.misc.IMediaDataSource
import tv.danmaku.ijk.media.player.misc.IMediaFormat
import tv.danmaku.ijk.media.player.misc.ITrackInfo

class ExoMediaPlayer(
  private val context: Context,
) :
  ExtMediaPlayer {

  /**
   * Written with its full name because the library class has the same simple name as this adapter.
   * Every playback call below goes through this one instance.
   */
  private val engine = com.xyz.library.player.exo.ExoMediaPlayer(context)
  /**
   * Set only by the two Uri overloads of setDataSource, and only after engine has accepted the
   * source. Read by getDataSource.
   */
  private var dataSourceUri: Uri? = null
  /**
   * Last size given to the size listener; stays 0 x 0 until the first callback.
   */
  private var videoWidth: Int = 0
  private var videoHeight: Int = 0
  /**
   * Holds the last speed passed to setPlaybackSpeed, not an audio level. It starts at 1.0f, which
   * getPlaybackSpeed returns until a speed is set.
   */
  private var volume = 1.0f


  override fun setAudioAttributes(audioAttributes: AudioAttributes) {
    super.setAudioAttributes(audioAttributes)
  }

  /**
   * Reads the stored field instead of asking engine, so it reports the last requested speed. For
   * example, after setPlaybackSpeed(1.5f) it returns 1.5f.
   */
  override fun getPlaybackSpeed(): Float {
    return volume
  }

  override fun setStreamIndex(streamIndex: Int) {
    super.setStreamIndex(streamIndex)
  }

  override fun addSubtitleSource(inputStream: InputStream, mediaFormat: MediaFormat) {
    super.addSubtitleSource(inputStream,mediaFormat)
  }

  /**
   * engine is called first, so if engine throws, volume keeps the previous speed.
   */
  override fun setPlaybackSpeed(speed: Float) {
    engine.setPlaybackSpeed(speed)
    volume = speed
  }

  override fun getAudioSessionId(): Int = engine.getAudioSessionId()

  override fun getCurrentPosition(): Long = engine.getCurrentPosition()

  /**
   * Gives the text of the Uri from the last Uri-based setDataSource, or an empty string if none
   * was made. The path and descriptor overloads do not change it.
   */
  override fun getDataSource(): String = dataSourceUri?.toString() ?: ""

  override fun getDuration(): Long = engine.getDuration()

  /**
   * Fixed answers that do not consult engine: this is always true, and getMediaInfo returns a new
   * empty MediaInfo on each call.
   */
  override fun isPlayable(): Boolean = true

  override fun isPlaying(): Boolean = engine.isPlaying()

  override fun getMediaInfo(): MediaInfo = MediaInfo()

  /**
   * Builds a new array of wrappers on every call, in engine's order. An index stays meaningful
   * only while engine's track list is unchanged.
   */
  override fun getTrackInfo(): Array<ITrackInfo> =
      engine.getTrackInfo()
        .map { ExoTrackInfo(it) }
        .toTypedArray<ITrackInfo>()

  /**
   * The sample aspect ratio is always reported as 0/0, and the size listener passes these same
   * zeros on.
   */
  override fun getVideoSarDen(): Int = 0

  override fun getVideoSarNum(): Int = 0

  override fun getVideoHeight(): Int = engine.getVideoHeight()

  override fun getVideoWidth(): Int = engine.getVideoWidth()

  override fun isLooping(): Boolean = engine.isLooping()

  override fun pause() = engine.pause()

  override fun prepareAsync() = engine.prepareAsync()

  override fun release() = engine.release()

  override fun reset() = engine.reset()

  override fun seekTo(seekPosition: Long) = engine.seekTo(seekPosition)

  /**
   * An out-of-range index gives null from getOrNull and does nothing. Otherwise the wrapped engine
   * TrackInfo is handed back to engine.addTrack. No earlier selection is remembered, so repeating
   * an index calls engine again.
   */
  override fun selectTrack(trackIndex: Int) {
    (getTrackInfo().getOrNull(trackIndex) as? ExoTrackInfo)?.let { engine.addTrack(it.trackInfo) }
  }

  override fun setAudioStreamType(streamType: Int) {
    engine.setAudioStreamType(streamType)
  }

  /**
   * The !! checks throw NullPointerException for a null context or uri before engine is called.
   * dataSourceUri is set only after engine returns, so a failing call leaves the old value in
   * place.
   */
  override fun setDataSource(context: Context?, uri: Uri?) {
    engine.setDataSource(context!!, uri!!)
    dataSourceUri = uri
  }

  override fun setDisplay(holder: SurfaceHolder?) {
    engine.setDisplay(holder)
  }

  override fun setKeepInBackground(keepInBackground: Boolean) {}

  override fun setLogEnabled(enable: Boolean) {}

  override fun setLooping(looping: Boolean) {
    engine.setLooping(looping)
  }

  /**
   * Each listener setter registers a new wrapper on engine even when the listener is null; the
   * wrapper then does nothing. The engine's extra value is dropped because the ijkplayer callback
   * takes only a percent.
   */
  override fun setOnBufferingUpdateListener(listener: IMediaPlayer.OnBufferingUpdateListener?) {
    engine.setOnBufferingUpdateListener(
      object : MediaPlayerApi.OnBufferingUpdateListener {
        override fun onBufferingUpdate(mp: MediaPlayerApi, percent: Int, extra: Int) {
          listener?.onBufferingUpdate(this@ExoMediaPlayer, percent)
        }
      }
    )
  }

  override fun setOnCompletionListener(onCompletionListener: IMediaPlayer.OnCompletionListener?) {
    engine.setOnCompletionListener(
      object : MediaPlayerApi.OnCompletionListener {
        override fun onCompletion(player: MediaPlayerApi) {
          onCompletionListener?.onCompletion(this@ExoMediaPlayer)
        }
      }
    )
  }

  override fun setOnErrorListener(onErrorListener: IMediaPlayer.OnErrorListener?) {
    engine.setOnErrorListener(
      object : MediaPlayerApi.OnErrorListener {
        // Returns true whatever the caller's listener returns, and also when no listener is set.
        override fun onError(player: MediaPlayerApi, what: Int, extra: Int): Boolean {
          onErrorListener?.onError(this@ExoMediaPlayer, what, extra)
          return true
        }
      }
    )
  }

  override fun setOnInfoListener(onInfoListener: IMediaPlayer.OnInfoListener?) {
    engine.setOnInfoListener(
      object : MediaPlayerApi.OnInfoListener {
        // As with errors, returns true regardless of the caller's listener.
        override fun onInfo(player: MediaPlayerApi, what: Int, extra: Int): Boolean {
          onInfoListener?.onInfo(this@ExoMediaPlayer, what, extra)
          return true
        }
      }
    )
  }

  override fun setOnPreparedListener(onPreparedListener: IMediaPlayer.OnPreparedListener?) {
    engine.setOnPreparedListener(
      object : MediaPlayerApi.OnPreparedListener {
        override fun onPrepared(player: MediaPlayerApi) {
          onPreparedListener?.onPrepared(this@ExoMediaPlayer)
        }
      }
    )
  }

  override fun setOnSeekCompleteListener(listener: IMediaPlayer.OnSeekCompleteListener?) {
    engine.setOnSeekCompleteListener(
      object : MediaPlayerApi.OnSeekCompleteListener {
        override fun onSeekComplete(mp: MediaPlayerApi) {
          listener?.onSeekComplete(this@ExoMediaPlayer)
        }
      }
    )
  }

  override fun setOnTimedTextListener(listener: IMediaPlayer.OnTimedTextListener?) {
    engine.setOnSubtitleDataListener(
      object : MediaPlayerApi.OnSubtitleDataListener {
      }
    )
  }

  override fun setOnVideoSizeChangedListener(listener: IMediaPlayer.OnVideoSizeChangedListener?) {
    engine.setOnVideoSizeChangedListener(
      object : MediaPlayerApi.OnVideoSizeChangedListener {
        override fun onVideoSizeChanged(player: MediaPlayerApi, width: Int, height: Int) {
          // reports the new size, then remembers it
          listener?.onVideoSizeChanged(
            this@ExoMediaPlayer,
            width,
            height,
            getVideoSarNum(),
            getVideoSarDen()
          )

          // Updated even when listener is null.
          videoWidth = width
          videoHeight = height
        }
      }
    )
  }

  override fun setScreenOnWhilePlaying(screenOn: Boolean) {
    engine.setScreenOnWhilePlaying(screenOn)
  }

  override fun setSurface(surface: Surface?) {
    engine.setSurface(surface)
  }

  override fun setVolume(leftVolume: Float, rightVolume: Float) {
    engine.setVolume(leftVolume, rightVolume)
  }

  /**
   * !! throws for a null context; a non-null one goes straight to engine.
   */
  override fun setWakeMode(context: Context?, mode: Int) {
    engine.setWakeMode(context!!, mode)
  }

  override fun start() = engine.start()

  override fun stop() {
    engine.stop()

  }

  /**
   * Exposes an engine TrackInfo through ijkplayer's ITrackInfo. trackInfo is public so that
   * selectTrack can pass the original object back to engine.
   */
  private class ExoTrackInfo(
    val trackInfo: TrackInfo,
  ) : ITrackInfo {
    /**
     * Returns a new IMediaFormat view on each call. It reads trackInfo's format on every lookup
     * instead of copying the values.
     */
    override fun getFormat(): IMediaFormat {
      return object : IMediaFormat {
        override fun getInteger(name: String?): Int {

          // With no key name, the value reads as 0, the same as a stored 0.
          return name?.let { trackInfo.getFormat().getInteger(it) } ?: 0
        }

        /**
         * trackInfo.getFormat() is called even for a null name, but a null name still yields null
         * without any lookup.
         */
        override fun getString(name: String?): String? {
          return trackInfo.getFormat().let { format -> name?.let { format.getString(it) } }
        }
      }
    }

    override fun getInfoInline(): String = trackInfo.getInfoInline()

    /**
     * A null language becomes "und", so callers always get a non-null code.
     */
    override fun getLanguage(): String = trackInfo.getLanguage() ?: "und"

    /**
     * The engine's track type is converted by TrackTypeMapper.toIjkTrackType before it is
     * returned.
     */
    override fun getTrackType(): Int = TrackTypeMapper.toIjkTrackType(trackInfo.getTrackType())
  }

  /**
   * A null headers map is passed to engine as an empty map. context and uri follow the same !!
   * rule as the two-argument overload.
   */
  override fun setDataSource(context: Context?, uri: Uri?, headers: Map<String, String>?) {
    engine.setDataSource(context!!, uri!!, headers ?: emptyMap())
    dataSourceUri = uri
  }

  /**
   * The descriptor and path overloads leave dataSourceUri unchanged, and a null argument throws
   * NullPointerException through !!.
   */
  override fun setDataSource(descriptor: FileDescriptor?) {
    engine.setDataSource(descriptor!!)
  }

  override fun setDataSource(path: String?) {
    engine.setDataSource(path!!)
  }

  override fun setDataSource(source: IMediaDataSource?) {
  }
}
