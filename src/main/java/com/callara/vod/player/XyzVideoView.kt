/*
 * Shows a video on its own surface and drives one player object, which a subclass supplies through
 * createPlayer, through a small state machine. playerState records where the player actually is,
 * and targetState records what the caller asked for. Surface creation opens the current uri and
 * surface destruction releases the player, so the two must line up. When preparation finishes, the
 * prepared callback picks an audio track, applies any pending seek and speed, and starts playback
 * if a start was requested and the surface already matches the video size; otherwise
 * surfaceChanged starts it. Measuring keeps the video aspect ratio, subtitles are drawn over the
 * surface, and two nested listener types report loading progress and stalled buffering.
 */
package com.callara.vod.player

import android.content.Context
import android.graphics.Canvas
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaFormat
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.util.Pair
import android.util.SparseArray
import android.view.KeyEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import com.callara.vodlib.R
import com.xyz.base.utils.Logger
import java.io.IOException
import java.io.InputStream
import java.util.LinkedList
import java.util.Locale
import java.util.Vector
import kotlin.math.roundToLong
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.misc.ITrackInfo

/**
 * PLAYER is the concrete type returned by createPlayer, and mediaPlayer is typed to it, so
 * subclasses can reach its own API without casting.
 */
abstract class XyzVideoView<PLAYER : ExtMediaPlayer>
@JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr) {
    /**
     * openVideo does nothing while this is null, and its path keys the remembered track choices.
     */
    private var videoUri: Uri? = null
    private var requestHeaders: Map<String, String>? = null
    private var surfaceHolder: SurfaceHolder? = null
    /**
     * Set only by openVideo and cleared by releasePlayer and stopPlayback. A non-null player may
     * still be preparing, so calls into it check isInPlaybackState first.
     */
    var mediaPlayer: PLAYER? = null
        private set
    /**
     * Zero means no size is known yet, or the content is audio-only. These feed onMeasure and the
     * fixed surface buffer size.
     */
    private var videoWidth: Int = 0
    private var videoHeight: Int = 0
    /**
     * The last size reported by surfaceChanged. Playback starts only once it equals the video
     * size.
     */
    private var surfaceWidth: Int = 0
    private var surfaceHeight: Int = 0
    /**
     * Zero means none is known yet. The first player's session id is stored here, and each later
     * player receives it through setStreamIndex.
     */
    private var audioSessionId: Int = 0
    private var onCompletionListener: IMediaPlayer.OnCompletionListener? = null
    private var onPreparedListener: IMediaPlayer.OnPreparedListener? = null
    private var bufferPercent: Int = 0
    private var onBufferingUpdateListener: IMediaPlayer.OnBufferingUpdateListener? = null
    private var trackSelectedListener: TrackSelectedListener? = null
    private var onSeekCompleteListener: IMediaPlayer.OnSeekCompleteListener? = null
    private var onErrorListener: IMediaPlayer.OnErrorListener? = null
    private var onInfoListener: IMediaPlayer.OnInfoListener? = null
    private var onTimedTextListener: IMediaPlayer.OnTimedTextListener? = null
    /**
     * Subtitle sources handed to the next player in openVideo. The list is cleared in openVideo's
     * finally block and in releasePlayer.
     */
    private val pendingSources = Vector<Pair<InputStream, MediaFormat>>()
    /**
     * Zero means no seek is pending, so a seek to position 0 cannot be queued. seekTo stores the
     * position while the player isn't ready, and onPrepareComplete or surfaceChanged applies it.
     */
    private var pendingSeekPosition: Int = 0

    private var subtitleWidget: SubtitleRenderer? = null
    private var subtitleWidgetListener: SubtitleRenderer.RendererListener? = null

    /**
     * The state the player is actually in, using the companion STATE_ constants.
     */
    private var playerState: Int = 0

    /**
     * The state the caller asked for. startPlayback and pausePlayback set it even before the
     * player is ready, so the prepared and surface callbacks can act on it later.
     */
    private var targetState: Int = 0

    // Require to requestFocus
    private var audioManager: AudioManager? = null
        get() {
            // The getter fetches the service on first use, which is why callers can use !! on this
            // property.
            if (field == null) {
                field = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            }
            return field
        }
    /**
     * AUDIOFOCUS_NONE turns off both the focus request in openVideo and the abandon calls on
     * completion and release.
     */
    private var audioFocusCategory: Int = AudioManager.AUDIOFOCUS_GAIN
    private var audioAttributes: AudioAttributes? = null

    private val dolbyTrackIndexLazy = lazy { mutableMapOf<String, IntArray>() }
    /**
     * Positions in the player's track list. getTrackInfo wraps the entries at these positions in
     * TrackInfoWrapper; the array is read each time getTrackInfo is called.
     */
    private var dolbyAudioTrackIndices: IntArray? = null

    /**
     * openVideo resets this to 0 and onPrepareComplete counts the audio tracks, so
     * canSwitchAudioTrack stays false until the current player is prepared.
     */
    private var audioTrackCount: Int = 0
    val canSwitchAudioTrack: Boolean
        get() = audioTrackCount > 0

    /**
     * Registered on every player as its prepared listener. Its progress ticks run from
     * prepareAsync until onPrepared, an error or a release, and each callback is forwarded to the
     * caller's listener when that listener is a ProgressPreparedListener.
     */
    private val internalPreparedListener: ProgressPreparedListener = object : ProgressPreparedListener() {
        override fun onPrepareComplete(mediaPlayer: IMediaPlayer) {
            playerState = STATE_PREPARED
            val xyzMediaPlayer = mediaPlayer as ExtMediaPlayer

            audioTrackCount = xyzMediaPlayer.trackInfo.count { it.trackType == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO }

            // A ProgressPreparedListener is given onPrepareComplete directly. Calling its final
            // onPrepared would also run its own stopProgressUpdates and deliver an extra
            // onProgressStop on top of the one forwarded from this listener.
            onPreparedListener?.let {
                if (it is ProgressPreparedListener) {
                    it.onPrepareComplete(xyzMediaPlayer)
                } else {
                    it.onPrepared(xyzMediaPlayer)
                }
            }
            // The size is read after the caller's callback runs, and it decides below whether
            // playback can start now.
            videoWidth = xyzMediaPlayer.videoWidth
            videoHeight = xyzMediaPlayer.videoHeight

            // playerState is already PREPARED at this point, so seekTo sends the position straight
            // to the player and clears the pending value.
            if (pendingSeekPosition != 0) {
                seekTo(pendingSeekPosition)
            }

            // A track remembered for this path, or else for any path, is reused. Otherwise the
            // first non-external audio track in the device language wins, then one in English,
            // then the first one. For example, with a French locale and tracks [en, fr], fr is
            // chosen.
            getTrackByType(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO)?.let { selectTrack(it) } ?: run {
                val audioTracks = getTrackInfo().filter { it.trackType == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO && !it.isExternal() }
                val track = audioTracks.firstOrNull {
                    it.language == Locale.getDefault().language
                } ?: audioTracks.firstOrNull {
                    it.language == Locale.ENGLISH.language
                } ?: audioTracks.firstOrNull()
                track?.let { selectTrack(it) }
            }

            // A video with a size fixes the buffer size here and starts here if the surface
            // already matches that size, otherwise later from surfaceChanged. Audio-only content
            // has no size, so it starts here if a start was requested.
            if (videoWidth != 0 && videoHeight != 0) {
                // A fixed buffer size makes the surface report that size through surfaceChanged,
                // which starts playback there if it didn't start here.
                holder.setFixedSize(videoWidth, videoHeight)
                if (surfaceWidth == videoWidth && surfaceHeight == videoHeight && targetState == STATE_PLAYING) {
                    startPlayback()
                }
            } else {
                if (targetState == STATE_PLAYING) {
                    startPlayback()
                }
            }

            Logger.log("set play speed >>> $playSpeed, $mediaPlayer")
            // Each new player begins at its own default speed, so the remembered speed is pushed
            // again. setPlaySpeed only calls into the player when its speed differs.
            setPlaySpeed(playSpeed)
        }

        // The cast fails for a plain OnPreparedListener or a null one. Catching Throwable turns
        // these three forwards into no-ops in those cases.
        override fun onSeekStart(mediaPlayer: IMediaPlayer) {
            try {
                (onPreparedListener as ProgressPreparedListener).onSeekStart(mediaPlayer)
            } catch (_: Throwable) {
            }
        }

        override fun onProgressTick(mediaPlayer: IMediaPlayer, millis: Long) {
            Logger.log("Preparing[$videoUri] >>> $millis")
            try {
                (onPreparedListener as ProgressPreparedListener).onProgressTick(mediaPlayer, millis)
            } catch (_: Throwable) {
            }
        }

        override fun onProgressStop() {
            try {
                (onPreparedListener as ProgressPreparedListener).onProgressStop()
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Kept across players so that onPrepareComplete can apply it to each new one.
     */
    private var playSpeed: Float = 1.0f

    /**
     * The last track chosen for each track type across all paths; it serves as the fallback for
     * getTrackByType.
     */
    private val defaultTracks = SparseArray<PlayerTrackInfo>()

    /**
     * Per uri path, a map from track type to the track chosen for that path.
     */
    private val selectedTracksLazy = lazy { mutableMapOf<String, SparseArray<PlayerTrackInfo>>() }
    private val selectedTrack: SparseArray<PlayerTrackInfo>
        get() {
            // Falls back to defaultTracks when there is no uri path; each path keeps its own choices.
            val path = this.uriPath ?: return defaultTracks
            return selectedTracksLazy.value.getOrPut(path) { SparseArray() }
        }
    private val uriPath: String?
        get() = videoUri?.path

    /**
     * Sizes are read from the player rather than from the callback arguments. The fixed size and
     * requestLayout make onMeasure run again with the new aspect ratio.
     */
    private val onVideoSizeChangedListener = IMediaPlayer.OnVideoSizeChangedListener { mp, width, height, sarNum, sarDen ->
        videoWidth = mp.videoWidth
        videoHeight = mp.videoHeight
        if (videoWidth != 0 && videoHeight != 0) {
            holder.setFixedSize(videoWidth, videoHeight)
            requestLayout()
        }
    }
    /**
     * Both states become COMPLETED, so a later surfaceChanged does not restart playback. Focus is
     * given up unless focus handling is off.
     */
    private val internalCompletionListener = IMediaPlayer.OnCompletionListener {
        playerState = STATE_PLAYBACK_COMPLETED
        targetState = STATE_PLAYBACK_COMPLETED
        onCompletionListener?.onCompletion(this@XyzVideoView.mediaPlayer)
        if (audioFocusCategory != AudioManager.AUDIOFOCUS_NONE) {
            audioManager!!.abandonAudioFocus(null)
        }
    }
    /**
     * Always reports the info as handled, whether or not the caller set a listener.
     */
    private val internalInfoListener = IMediaPlayer.OnInfoListener { mp, arg1, arg2 ->
        onInfoListener?.onInfo(mp, arg1, arg2)
        true
    }
    /**
     * Marks both states as errors and stops the preparing ticks before the caller is told, then
     * always reports the error as handled. openVideo also calls this directly when opening fails.
     */
    private val internalErrorListener = IMediaPlayer.OnErrorListener { mp, framework_err, impl_err ->
        Log.d("XyzVideoView", "Error: $framework_err,$impl_err")
        playerState = STATE_ERROR
        targetState = STATE_ERROR
        internalPreparedListener.stopProgressUpdates()

        /* If an error handler has been supplied, use it and finish. */
        onErrorListener?.onError(this@XyzVideoView.mediaPlayer, framework_err, impl_err)

        true
    }
    private val internalTimedTextListener = IMediaPlayer.OnTimedTextListener { mp, text ->
        onTimedTextListener?.onTimedText(mp, text)
    }
    /**
     * The value is stored for bufferPercentage and passed to every stall detector. return@forEach
     * skips a detector only when no player exists.
     */
    private val internalBufferingListener = IMediaPlayer.OnBufferingUpdateListener { mp, percent ->
        onBufferingUpdateListener?.onBufferingUpdate(mp, percent)
        bufferPercent = percent
        bufferingListenersLazy.value.forEach { it.onBufferingUpdate2(percent, this@XyzVideoView.mediaPlayer ?: return@forEach) }
    }
    private val internalSeekListener = IMediaPlayer.OnSeekCompleteListener { mp ->
        onSeekCompleteListener?.onSeekComplete(mp)
    }
    private val bufferingListenersLazy = lazy { arrayListOf<BufferingNoUpdateListener>() }

    private val surfaceCallback: SurfaceHolder.Callback = object : SurfaceHolder.Callback {
        // Playback starts here only when a start was requested and the surface now equals the
        // video size. For example, with a 1280x720 video, a first report of 1920x1080 is ignored,
        // and the report of 1280x720 that follows setFixedSize starts playback.
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int) {
            surfaceWidth = w
            surfaceHeight = h
            val isValidState = targetState == STATE_PLAYING
            val hasValidSize = videoWidth == w && videoHeight == h
            if (this@XyzVideoView.mediaPlayer != null && isValidState && hasValidSize) {
                if (pendingSeekPosition != 0) {
                    seekTo(pendingSeekPosition)
                }
                startPlayback()
            }
        }

        // openVideo returns early without a holder, so a uri set before the surface exists is
        // opened here.
        override fun surfaceCreated(holder: SurfaceHolder) {
            surfaceHolder = holder
            openVideo()
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            // after we return from this we can't use the surface any more
            surfaceHolder = null
            // Passing true also clears targetState, so a surface created again reopens the video
            // but doesn't start it on its own.
            releasePlayer(true)
        }
    }

    init {
        initVideoView()
    }

    private fun initVideoView() {
        videoWidth = 0
        videoHeight = 0

        // openVideo applies these attributes only on the same API levels, which is why the !!
        // there holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build()
        }
        holder.addCallback(surfaceCallback)
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)

        // Focus lets onKeyDown receive media keys.
        isFocusable = true
        isFocusableInTouchMode = true
        requestFocus()

        playerState = STATE_IDLE
        targetState = STATE_IDLE
    }

    /**
     * Needs both a uri and a surface. The old player is released with its targetState kept, so a
     * start requested before opening survives. Listeners are attached before setDataSource and
     * prepareAsync so no callback is missed.
     */
    private fun openVideo() {
        val uri = this.videoUri ?: return
        if (surfaceHolder == null) {
            // not ready for playback just yet, will try again later
            return
        }

        // Tell the music service to pause
        releasePlayer(false)
        if (audioFocusCategory != AudioManager.AUDIOFOCUS_NONE) {
            audioManager!!.requestAudioFocus(null, audioFocusCategory, AudioManager.AUDIOFOCUS_GAIN)
        }
        try {
            mediaPlayer?.reset()

            // The first player supplies the session id; later players are given the stored one.
            mediaPlayer = createPlayer().also {
                if (audioSessionId != 0) {
                    it.setStreamIndex(audioSessionId)
                } else {
                    audioSessionId = it.audioSessionId
                }
            }
            mediaPlayer!!.also { mediaPlayer ->
                mediaPlayer.setOnPreparedListener(internalPreparedListener)
                mediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener)
                mediaPlayer.setOnCompletionListener(internalCompletionListener)
                mediaPlayer.setOnErrorListener(internalErrorListener)
                mediaPlayer.setOnInfoListener(internalInfoListener)
                mediaPlayer.setOnTimedTextListener(internalTimedTextListener)
                mediaPlayer.setOnBufferingUpdateListener(null)
                mediaPlayer.setOnBufferingUpdateListener(internalBufferingListener)
                mediaPlayer.setOnSeekCompleteListener(internalSeekListener)
                // Reset so bufferPercentage doesn't report the previous content's value.
                bufferPercent = 0
                mediaPlayer.setDataSource(context, uri, requestHeaders)
                mediaPlayer.setDisplay(surfaceHolder)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mediaPlayer.setAudioAttributes(audioAttributes!!)
                }
                mediaPlayer.setScreenOnWhilePlaying(true)

                // Returns immediately; preparation completes later through
                // internalPreparedListener.
                mediaPlayer.prepareAsync()
                // The first tick fires immediately at 0 ms, then once a second until onPrepared, an
                // error, stopPlayback or releasePlayer stops it.
                internalPreparedListener.startProgressUpdates(mediaPlayer)

                // A source the player rejects with IllegalStateException is reported to the
                // caller's info listener as an unsupported subtitle on KitKat and later, and the
                // loop moves on.
                for (pendingSubtitle in pendingSources) {
                    try {
                        mediaPlayer.addSubtitleSource(pendingSubtitle.first, pendingSubtitle.second)
                    } catch (ignored: IllegalStateException) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            internalInfoListener.onInfo(this.mediaPlayer, MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE, 0)
                        }
                    }
                }
                playerState = STATE_PREPARING
                // Reset so canSwitchAudioTrack is false until the new player's tracks have been
                // counted.
                audioTrackCount = 0
            }
        } catch (ex: IOException) {
            Log.w("XyzVideoView", "Unable to open content: $uri", ex)
            playerState = STATE_ERROR
            targetState = STATE_ERROR
            internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        } catch (ex: IllegalArgumentException) {
            Log.w("XyzVideoView", "Unable to open content: $uri", ex)
            playerState = STATE_ERROR
            targetState = STATE_ERROR
            internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        } finally {
            pendingSources.clear()
        }
    }

    /**
     * Called for every open. The previous player has already been released by then.
     */
    abstract fun createPlayer(): PLAYER

    /**
     * openVideo passes false so the requested target survives reopening. Surface destruction
     * passes true.
     */
    private fun releasePlayer(cleartargetState: Boolean) {
        mediaPlayer?.release()
        mediaPlayer = null
        pendingSources.clear()
        playerState = STATE_IDLE
        if (cleartargetState) {
            targetState = STATE_IDLE
        }
        if (audioFocusCategory != AudioManager.AUDIOFOCUS_NONE) {
            audioManager!!.abandonAudioFocus(null)
        }

        internalPreparedListener.stopProgressUpdates()
    }

    /**
     * Sets which type of audio focus will be requested when the video is opened.
     * By default the audio focus will be requested with [AudioManager.AUDIOFOCUS_GAIN].
     * This should be one of the values of [AudioManager.AUDIOFOCUS_GAIN],
     * [AudioManager.AUDIOFOCUS_GAIN_TRANSIENT]
     * [AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK]
     * [AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE]
     * [AudioManager.AUDIOFOCUS_NONE].
     * An IllegalArgumentException will be thrown if an invalid value is used.
     */
    fun setAudioFocusRequest(focusGain: Int) {
        // Only NONE and the four GAIN values are accepted.
        if (focusGain != AudioManager.AUDIOFOCUS_NONE && focusGain != AudioManager.AUDIOFOCUS_GAIN && focusGain != AudioManager.AUDIOFOCUS_GAIN_TRANSIENT && focusGain != AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK && focusGain != AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE
        ) {
            throw IllegalArgumentException("Illegal audio focus cat $focusGain")
        }
        audioFocusCategory = focusGain
    }

    /** Only valid for API >= 21  */
    fun setAudioAttributes(audioAttributes: AudioAttributes) {
        this.audioAttributes = audioAttributes
    }

    fun setDolbyAudioTrack(dolbyTrackIndex: IntArray) {
        dolbyAudioTrackIndices = dolbyTrackIndex
    }

    /**
     * Parses the string as a uri and sends no headers.
     */
    fun setVideoPath(path: String) {
        setVideoUriWithHeaders(Uri.parse(path))
    }

    fun setVideoURI(uri: Uri) {
        setVideoUriWithHeaders(uri, null)
    }

    /**
     * Clears any pending seek for the new content. The video opens right away when a surface
     * exists, or else in surfaceCreated.
     */
    fun setVideoUriWithHeaders(uri: Uri, headers: Map<String, String>? = null) {
        videoUri = uri
        requestHeaders = headers
        pendingSeekPosition = 0
        openVideo()
        requestLayout()
        invalidate()
    }

    /**
     * Clears both states, so neither a later surfaceChanged nor a prepared callback restarts
     * playback.
     */
    open fun stopPlayback() {
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
        playerState = STATE_IDLE
        targetState = STATE_IDLE
        audioManager!!.abandonAudioFocus(null)
        internalPreparedListener.stopProgressUpdates()
    }

    /**
     * targetState is set even when the player isn't ready, so a pause before preparation stops
     * onPrepareComplete from starting playback.
     */
    fun pausePlayback() {
        if (isInPlaybackState) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
                playerState = STATE_PAUSED
            }
        }
        targetState = STATE_PAUSED
    }

    /**
     * Resume playing the video.
     * Has no effect if Video is running.
     */
    fun startPlayback() {
        if (isInPlaybackState) {
            mediaPlayer!!.start()
            playerState = STATE_PLAYING
        }
        targetState = STATE_PLAYING
    }

    fun getAudioSessionId(): Int {
        // With no session id yet, a temporary MediaPlayer is created only to obtain one and then
        // released. openVideo passes that id to the next player.
        if (audioSessionId == 0) {
            val foo = MediaPlayer()
            audioSessionId = foo.audioSessionId
            foo.release()
        }
        return audioSessionId
    }

    val currentPosition: Int
        get() = if (isInPlaybackState) mediaPlayer!!.currentPosition.toInt() else 0

    val duration: Int
        get() = if (isInPlaybackState) mediaPlayer!!.duration.toInt() else -1

    val bufferPercentage: Int
        get() = if (mediaPlayer != null) {
            bufferPercent
        } else 0

    fun isPlaying(): Boolean {
        return isInPlaybackState && mediaPlayer!!.isPlaying
    }

    /**
     * True only in PREPARED, PLAYING, PAUSED or PLAYBACK_COMPLETED, and only while a player
     * exists.
     */
    private val isInPlaybackState: Boolean
        get() = mediaPlayer != null && playerState != STATE_ERROR && playerState != STATE_IDLE && playerState != STATE_PREPARING

    fun setOnInfoListener(listener: IMediaPlayer.OnInfoListener) {
        onInfoListener = listener
    }

    val subtitleLooper: Looper
        get() = Looper.getMainLooper()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        subtitleWidget?.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        subtitleWidget?.onDetachedFromWindow()
    }

    fun setSubtitleWidget(subtitleWidget: SubtitleRenderer?) {
        // Setting the same instance again does nothing. The old widget is detached and unhooked
        // before the new one is attached. setWillNotDraw(false) is needed so that draw runs and
        // paints the subtitles.
        if (this.subtitleWidget === subtitleWidget) {
            return
        }
        // Before KitKat this is treated as not attached, so attaching happens only through
        // onAttachedToWindow.
        val attachedToWindow = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) isAttachedToWindow else false
        this.subtitleWidget?.let {
            if (attachedToWindow) {
                it.onDetachedFromWindow()
            }
            it.setListener(null)
        }
        this.subtitleWidget = subtitleWidget
        if (subtitleWidget != null) {
            subtitleWidgetListener?.onRendererChanged(subtitleWidget)
            setWillNotDraw(false)
            subtitleWidget.setListener(subtitleWidgetListener)
            if (attachedToWindow) {
                subtitleWidget.onAttachedToWindow()
                requestLayout()
            }
        } else {
            setWillNotDraw(true)
        }
        invalidate()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Keeps the subtitle area in step with the view's padded size.
        subtitleWidget?.let { updateSubtitleSize() }
    }

    /**
     * Each entry keeps its position in the player's list, so removing entries doesn't shift the
     * others. For example, with tracks 0 to 3 where track 2 reports isExternal and
     * enable_dolby_track is false, the result holds positions 0, 1 and 3.
     */
    fun getTrackInfo(): List<PlayerTrackInfo> {
        return mediaPlayer?.trackInfo?.mapIndexed { index, info ->
            PlayerTrackInfo(if (dolbyAudioTrackIndices?.contains(index) == true) {
                TrackInfoWrapper(info)
            } else {
                info
            }, index)
        }?.toMutableList()?.also { tracks ->
            if (!resources.getBoolean(R.bool.enable_dolby_track)) {
                tracks.removeAll { it.isExternal() }
            }
            tracks.forEachIndexed { index, track ->
                Logger.print("is dolby >>> $index, $track -> ${track.isExternal()}")
            }
        } ?: listOf()
    }

    private fun updateSubtitleSize() {
        // The subtitle area excludes padding. draw translates by the same padding so the
        // coordinates match.
        val width = width - paddingLeft - paddingRight
        val height = height - paddingTop - paddingBottom
        subtitleWidget!!.setSize(width, height)
    }

    fun addBufferingNoUpdateListener(l: BufferingNoUpdateListener) {
        // Each added listener receives every buffering update that arrives while a player exists.
        bufferingListenersLazy.value.add(l)
    }

    fun setOnCompletionListener(listener: IMediaPlayer.OnCompletionListener) {
        onCompletionListener = listener
    }

    open fun setOnPreparedListener(listener: IMediaPlayer.OnPreparedListener) {
        onPreparedListener = listener
    }

    fun setOnTrackSelectedListener(listener: TrackSelectedListener?) {
        trackSelectedListener = listener
    }

    fun setOnSeekListener(listener: IMediaPlayer.OnSeekCompleteListener) {
        onSeekCompleteListener = listener
    }

    fun setOnErrorListener(listener: IMediaPlayer.OnErrorListener) {
        onErrorListener = listener
    }

    fun setOnTimeTextListener(listener: IMediaPlayer.OnTimedTextListener) {
        onTimedTextListener = listener
    }

    fun setPlaySpeed(speed: Float) {
        // With no player, the comparison with null is true, so the speed is stored for
        // onPrepareComplete. playSpeed is stored before the player call, so it is kept even if
        // that call throws.
        if (mediaPlayer?.getPlaybackSpeed() != speed) {
            playSpeed = speed
            try {
                mediaPlayer?.setPlaybackSpeed(speed)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns the track selected for the given type, falling back to the last one selected for any path
     */
    fun getTrackByType(trackType: Int): PlayerTrackInfo? {
        // The choice for the current path wins; otherwise the last choice of that type for any
        // path is returned.
        return selectedTrack.get(trackType) ?: defaultTracks.get(trackType)
    }

    /**
     * Select which track to play media
     */
    fun selectTrack(trackInfo: PlayerTrackInfo) {
        // The choice is recorded for the current path and as the global default. Only audio tracks
        // are sent to the player, using extraData as an Int. Any exception is printed after the
        // maps may already have been updated.
        try {
            selectedTrack.put(trackInfo.trackType, trackInfo)
            defaultTracks.put(trackInfo.trackType, trackInfo)
            if (trackInfo.trackType == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                this.mediaPlayer?.selectTrack(trackInfo.extraData as Int)
            }
            trackSelectedListener?.onTrackSelected(trackInfo)
            Logger.log("Select track >>> path: $uriPath, trackType: ${trackInfo.trackType}, ext: ${trackInfo.extraData}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getAccessibilityClassName(): CharSequence {
        return XyzVideoView::class.java.name
    }

    interface TrackSelectedListener {
        fun onTrackSelected(trackInfo: PlayerTrackInfo)
    }

    fun seekTo(pos: Int) {
        // When the player is ready the seek is issued, and a SeekCompleteListener gets onSeekReset
        // immediately and onSeekDone when the player finishes. When it isn't ready, the position
        // waits in pendingSeekPosition.
        if (isInPlaybackState) {
            mediaPlayer!!.seekTo(pos.toLong())
            pendingSeekPosition = 0
            (onSeekCompleteListener as? SeekCompleteListener)?.let {
                try {
                    it.notifySeekComplete()
                } catch (e: Throwable) {
                }
            }
        } else {
            pendingSeekPosition = pos
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back, volume, menu and call keys always go to super. Play/pause and headset hook toggle,
        // play only starts, and both stop and pause only pause.
        val isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE && keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_CALL && keyCode != KeyEvent.KEYCODE_ENDCALL
        if (isInPlaybackState && isKeyCodeSupported) {
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (mediaPlayer!!.isPlaying) {
                    pausePlayback()
                } else {
                    startPlayback()
                }
                return true
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (!mediaPlayer!!.isPlaying) {
                    startPlayback()
                }
                return true
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (mediaPlayer!!.isPlaying) {
                    pausePlayback()
                }
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun draw(canvas: Canvas) {
        // Subtitles are painted after the view's own drawing, shifted by the padding so they line
        // up with the size given in updateSubtitleSize.
        super.draw(canvas)
        if (subtitleWidget != null) {
            val saveCount = canvas.save()
            canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
            subtitleWidget!!.draw(canvas)
            canvas.restoreToCount(saveCount)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Falls back to the default sizing while the video size is unknown.
        var width = View.getDefaultSize(videoWidth, widthMeasureSpec)
        var height = View.getDefaultSize(videoHeight, heightMeasureSpec)
        if (videoWidth > 0 && videoHeight > 0) {
            val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
            val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)
            val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
            val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)
            // Both exact: the side that would stretch the video shrinks. For example, with a
            // 1920x1200 spec and 1920x1080 video, 1920*1200 > 1920*1080, so height =
            // 1920*1080/1920 = 1080. The integer division truncates.
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                width = widthSpecSize
                height = heightSpecSize
                if (videoWidth * height < width * videoHeight) {
                    width = height * videoWidth / videoHeight
                } else if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                width = widthSpecSize
                height = width * videoHeight / videoWidth
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                    height = heightSpecSize
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                height = heightSpecSize
                width = height * videoWidth / videoHeight
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize
                }
            } else {
                // Neither side exact: the view starts at the video size and shrinks to fit each
                // AT_MOST bound while keeping the ratio.
                width = videoWidth
                height = videoHeight
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                    height = heightSpecSize
                    width = height * videoWidth / videoHeight
                }
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize
                    height = width * videoHeight / videoWidth
                }
            }
        }
        setMeasuredDimension(width, height)
    }

    /**
     * Records its creation time so BufferingNoUpdateListener can drop old entries.
     */
    private class TimestampedValue(private val value: Int) {

        private val timestamp: Long = System.currentTimeMillis()

        fun getValue(): Int {
            return value
        }

        fun getTimestamp(): Long {
            return timestamp
        }
    }

    /**
     * Reports a stall when every buffering update within a recent window has the same percent. A
     * timeoutMillis of zero or less uses 1% of the duration as the window.
     */
    abstract class BufferingNoUpdateListener @JvmOverloads constructor(private val timeoutMillis: Long = -1L) {
        private val recentUpdates: MutableList<TimestampedValue> = LinkedList()

        fun onBufferingUpdate2(i: Int, mediaPlayer: IMediaPlayer) {
            val timestamp = System.currentTimeMillis()

            // For example, a 600000 ms duration gives a 6000 ms window.
            val timeout = if (timeoutMillis > 0) timeoutMillis else (mediaPlayer.duration.toDouble() * 0.01).roundToLong()
            recentUpdates.add(TimestampedValue(i))

            val outdatedValues: MutableList<TimestampedValue> = ArrayList()
            val it = recentUpdates.iterator()
            while (it.hasNext()) {
                val value = it.next()
                // Drops entries older than the window, measured from this update.
                if (timestamp - value.getTimestamp() > timeout) {
                    it.remove()
                    outdatedValues.add(value)
                }
            }

            // compute how many times the first value in the list appears
            var count = 0
            if (recentUpdates.isNotEmpty()) {
                val firstValue = recentUpdates.first().getValue()
                for (value in recentUpdates) {
                    if (value.getValue() == firstValue) {
                        count++
                    }
                }
            }

            // if the first value appears in the whole recording, the video appears to be stalled
            if (recentUpdates.size > 1 && count == recentUpdates.size) {
                onBufferingStalled(mediaPlayer)
            }
        }

        abstract fun onBufferingStalled(mediaPlayer: IMediaPlayer)
    }

    /**
     * Ticks run on the main looper from startProgressUpdates until stopProgressUpdates. onPrepared
     * is final so completion always ends the ticks.
     */
    abstract class ProgressPreparedListener : IMediaPlayer.OnPreparedListener {

        private var progressMillis: Long = 0
        private val handlerLazy = lazy { Handler(Looper.getMainLooper()) }
        private val mainHandler: Handler
            get() = handlerLazy.value

        /**
         * onSeekStart runs first. The first tick reports 0 right away, then the runnable reposts
         * itself every 1000 ms, reporting 1000, 2000 and so on.
         */
        fun startProgressUpdates(mediaPlayer: IMediaPlayer) {
            onSeekStart(mediaPlayer)
            mainHandler.post(object : Runnable {
                override fun run() {
                    onProgressTick(mediaPlayer, progressMillis)
                    progressMillis += 1000
                    mainHandler.postDelayed(this, 1000)
                }
            })
        }

        /**
         * Removes everything queued on this handler, resets the counter so the next run starts at
         * 0, then calls onProgressStop.
         */
        fun stopProgressUpdates() {
            progressMillis = 0
            mainHandler.removeCallbacksAndMessages(null)
            onProgressStop()
        }

        open fun onSeekStart(mediaPlayer: IMediaPlayer): Unit {}

        open fun onPrepareComplete(mediaPlayer: IMediaPlayer) {}

        open fun onProgressTick(mediaPlayer: IMediaPlayer, millis: Long) {}

        open fun onProgressStop() {}

        final override fun onPrepared(p0: IMediaPlayer) {
            // onPrepareComplete runs before the ticks stop, so it sees progress state as it was.
            onPrepareComplete(p0)
            stopProgressUpdates()
        }
    }

    /**
     * seekTo calls notifySeekComplete, which leads to onSeekReset, as soon as a seek is issued,
     * and the player's completion callback leads to onSeekDone.
     */
    abstract class SeekCompleteListener : IMediaPlayer.OnSeekCompleteListener {
        fun notifySeekComplete() = onSeekReset()
        final override fun onSeekComplete(p0: IMediaPlayer) = onSeekDone()
        abstract fun onSeekReset(): Unit
        abstract fun onSeekDone(): Unit
    }

    /**
     * isInPlaybackState treats ERROR, IDLE and PREPARING as not ready.
     */
    companion object {
        private const val STATE_ERROR = -1
        private const val STATE_IDLE = 0
        private const val STATE_PREPARING = 1
        private const val STATE_PREPARED = 2
        private const val STATE_PLAYING = 3
        private const val STATE_PAUSED = 4
        private const val STATE_PLAYBACK_COMPLETED = 5
    }
}
