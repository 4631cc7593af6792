/*
 * Adapts a SimpleExoPlayer to the MediaPlayerApi contract of AbstractPlayer. The setDataSource
 * calls turn a uri into a MediaSource through a cache of factories keyed by content type, and only
 * store it. prepareTracks then builds a fresh player on that stored source, attaching the saved
 * holder or surface and the shared track selector and load control. One AnalyticsListener turns
 * ExoPlayer events into calls on the wrapper's listeners, using the preparing and buffering flags
 * to tell the first READY state (prepared) apart from the end of a later rebuffer. A data source
 * must be set before prepareTracks, because the build asserts that a source is stored.
 */
package com.xyz.library.player.exo

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import com.xyz.module.play.core.AbstractPlayer
import com.xyz.module.play.core.MediaPlayerApi
import com.xyz.module.play.core.TrackInfo
import com.xyz.module.play.core.runOnMain
import com.xyz.module.play.core.runOnMainAndGet
import java.io.FileDescriptor
import kotlin.math.max

/**
 * a MediaPlayerApi realization on exo
 */
class ExoMediaPlayer(private val context: Context) : AbstractPlayer() {
    /**
     * Last size reported through onVideoSizeChanged; zero until the first report and again after
     * release.
     */
    private var videoWidth: Int = 0
    private var videoHeight: Int = 0
    /**
     * Used by buildAndPrepare only when surfaceHolder is null.
     */
    private var surface: Surface? = null
    /**
     * The analytics listener reads these fields at event time, so a listener replaced on a live
     * player takes effect from the next event.
     */
    private var preparedListener: MediaPlayerApi.OnPreparedListener? = null
    private var completionListener: MediaPlayerApi.OnCompletionListener? = null
    private var bufferingUpdateListener: MediaPlayerApi.OnBufferingUpdateListener? = null
    private var seekCompleteListener: MediaPlayerApi.OnSeekCompleteListener? = null
    private var videoSizeListener: MediaPlayerApi.OnVideoSizeChangedListener? = null
    private var errorListener: MediaPlayerApi.OnErrorListener? = null
    private var infoListener: MediaPlayerApi.OnInfoListener? = null
    private var subtitleListener: MediaPlayerApi.OnSubtitleDataListener? = null
    /**
     * Null until buildAndPrepare and again after releasePlayer; calls that touch it use a safe
     * call, so before prepareTracks they do nothing or return 0 or false.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Stored by setDataSource and kept across release and rebuilds; buildAndPrepare requires it to
     * be non-null.
     */
    private var mediaSource: MediaSource? = null
    private var surfaceHolder: SurfaceHolder? = null
    /**
     * preparing stays true from buildAndPrepare until the first READY state; buffering is true
     * from a reported rebuffer until the READY that ends it.
     */
    private var preparing: Boolean = false
    private var buffering: Boolean = false

    /**
     * Factory for creating [HttpDataSource] instances.
     */
    private val dataSourceFactory: HttpDataSource.Factory

    /**
     * The [DefaultTrackSelector] set on the player.
     */
    private val trackSelector: DefaultTrackSelector

    /**
     * Factories for creating media sources, keyed by the content type of the uri.
     */
    private val mediaSourceFactories: MutableMap<Int, MediaSourceFactory>

    /**
     * A [LoadControl] for configuration the buffering related settings of the player
     * instance.
     */
    private val loadControl: LoadControl

    /**
     * An [EventLogger] to log internal events of the player instance.
     */
    private val eventLogger: EventLogger

    /**
     * Built once and added to each new player, so it outlives rebuilds; its callbacks read the
     * current player field for the buffered percentage.
     */
    private val analyticsListener: AnalyticsListener

    init {
        // The user agent comes from the http.agent system property, falling back to a fixed name;
        // there is no transfer listener, connect and read timeouts are 8000 ms, and cross-protocol
        // redirects are allowed.
        dataSourceFactory = DefaultHttpDataSourceFactory(
            Util.getUserAgent(
                context,
                System.getProperty("http.agent") ?: "XyzExoPlayer"
            ),
            null,
            8000,
            8000,
            true
        )

        // One selector instance serves every player built by this wrapper, so parameters set by
        // onAddTrack stay on it across rebuilds.
        trackSelector = DefaultTrackSelector(context)
        mediaSourceFactories = mutableMapOf()

        loadControl = DefaultLoadControl.Builder().apply {
            // Min and max buffer are both 100000 ms, so loading keeps going until 100 s are
            // buffered; playback may start once 5 s are buffered, and after a rebuffer it waits
            // for 10 s.
            setBufferDurationsMs(100000,
                100000,
                5 * 1000, 10 * 1000)
        }.build()

        eventLogger = EventLogger(trackSelector)
        analyticsListener = object : AnalyticsListener {

            override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
                // The first rendered frame is reported as info code 3, with the current buffered
                // percentage as the extra value.
                infoListener?.onInfo(
                    this@ExoMediaPlayer,
                    3,
                    player?.bufferedPercentage ?: 0
                )
            }

            override fun onPlayerError(
                eventTime: AnalyticsListener.EventTime,
                error: ExoPlaybackException
            ) {
                // The ExoPlaybackException type is mapped to a wrapper what code, and unlisted
                // types fall back to 1. Types 0 and 2 share -1004, so the raw type is also passed
                // as the extra value, letting a listener still tell them apart.
                val what = when (error.type) {
                    0 -> -1004
                    1 -> -1010
                    2 -> -1004
                    3 -> -1007
                    4 -> 200
                    5 -> -110
                    else -> 1
                }

                errorListener?.onError(
                    this@ExoMediaPlayer,
                    what,
                    error.type
                )
            }

            override fun onVideoSizeChanged(
                eventTime: AnalyticsListener.EventTime,
                width: Int,
                height: Int,
                unappliedRotationDegrees: Int,
                pixelWidthHeightRatio: Float
            ) {
                // The size is stored before the listener runs, so a listener that calls
                // getVideoWidth or getVideoHeight inside the callback sees the new values.
                videoWidth = width
                videoHeight = height

                videoSizeListener?.onVideoSizeChanged(
                    this@ExoMediaPlayer,
                    width,
                    height
                )

                // Rotation is reported only when positive; zero rotation sends no info event.
                if (unappliedRotationDegrees > 0) {
                    infoListener?.onInfo(
                        this@ExoMediaPlayer,
                        10001,
                        unappliedRotationDegrees
                    )
                }
            }

            override fun onSeekProcessed(eventTime: AnalyticsListener.EventTime) {
                // Forwarded as is; the wrapper keeps no pending-seek state of its own.
                seekCompleteListener?.onSeekComplete(this@ExoMediaPlayer)
            }

            override fun onIsLoadingChanged(eventTime: AnalyticsListener.EventTime, isLoading: Boolean) {
                // Fires both when loading starts and when it stops, always with the current
                // buffered percentage and 0 as the extra.
                bufferingUpdateListener?.onBufferingUpdate(this@ExoMediaPlayer, player?.bufferedPercentage ?: 0, 0)
            }

            /**
             * Called on metadata updated
             */
            override fun onMetadata(eventTime: AnalyticsListener.EventTime, metadata: Metadata) {
                // The extra is the Parcelable describeContents value of the metadata object, not
                // any of its entries.
                infoListener?.onInfo(
                    this@ExoMediaPlayer,
                    802,
                    metadata.describeContents()
                )
            }

            /**
             * Called when the playback state of the player changes.
             */
            override fun onPlaybackStateChanged(eventTime: AnalyticsListener.EventTime, playbackState: Int) {
                when (playbackState) {
                    1 -> Log.d("EXO", "Exo state >>> STATE_IDLE")
                    2 -> {
                        Log.d("EXO", "Exo state >>> STATE_BUFFERING")
                        // Buffering during prepare is not reported, and the buffering flag keeps a
                        // second BUFFERING state from sending a second start event.
                        if (!preparing && !buffering) {
                            infoListener?.onInfo(
                                this@ExoMediaPlayer,
                                701,
                                player?.bufferedPercentage ?: 0
                            )
                            buffering = true
                        }
                    }
                    3 -> {
                        Log.d("EXO", "Exo state >>> STATE_READY")
                        // Example: after prepare, BUFFERING arrives with preparing true and sends
                        // nothing, then READY calls onPrepared and clears preparing. A later seek
                        // gives BUFFERING, which sends 701 and sets buffering, then READY, which
                        // sends 702 and clears it.
                        if (preparing) {
                            preparedListener?.onPrepared(this@ExoMediaPlayer)
                            preparing = false
                        } else if (buffering) {
                            infoListener?.onInfo(
                                this@ExoMediaPlayer,
                                702,
                                player?.bufferedPercentage ?: 0
                            )
                            buffering = false
                        }
                    }
                    4 -> {
                        Log.d("EXO", "Exo state >>> STATE_ENDED")
                        // Reported on each entry into the ended state; this wrapper does not track
                        // completion itself.
                        completionListener?.onCompletion(this@ExoMediaPlayer)
                    }
                }
            }
        }
    }



    /**
     * Every call tears down any existing player and builds a new one, so calling it twice restarts
     * preparation from the stored source.
     */
    private fun buildAndPrepare() {
        releasePlayer()

        player = SimpleExoPlayer
            .Builder(context).apply {
                setTrackSelector(trackSelector)
                setLoadControl(loadControl)
            }
            .build()
            .apply {
                addAnalyticsListener(eventLogger)
                addAnalyticsListener(analyticsListener)
                // A stored holder takes precedence; the plain surface is attached only when no
                // holder is set.
                surfaceHolder?.let {
                    setVideoSurfaceHolder(surfaceHolder)
                } ?: surface?.let {
                    setVideoSurface(surface)
                }
                // Throws a NullPointerException if no setDataSource call has stored a source yet.
                setMediaSource(mediaSource!!)
            }

        // The flags are set before prepare() so that the state callbacks it triggers already see
        // preparing as true.
        preparing = true
        // Resetting buffering here means the first rebuffer on the new player is reported even if
        // the old player was released mid-rebuffer.
        buffering = false
        player?.prepare()
    }

    private fun releasePlayer() {
        // Both listeners are detached before release(), so teardown does not reach the wrapper
        // listeners.
        runOnMain {
            // Both analytics listeners are detached before release, so events from the old player
            // stop reaching the wrapper listeners.
            player?.let {
                it.removeAnalyticsListener(eventLogger)
            }
            player?.let {
                it.removeAnalyticsListener(analyticsListener)
            }
            player?.release()
            // Cleared so that later calls on this wrapper treat it as having no player.
            player = null
        }
    }

    private fun setMediaSource(mediaSource: MediaSource, uri: Uri) {

        uri.toString()
        // Only stores the source; nothing is built or prepared until prepareTracks.
        this.mediaSource = mediaSource
    }

    override fun getAudioSessionId(): Int {
        player?.let {
            it.audioComponent
            return it?.audioSessionId ?: 0
        } ?: run {
            return 0
        }
    }

    override fun getCurrentPosition(): Long {
        // The position is read through runOnMainAndGet; with no player the result is 0.
        return player?.runOnMainAndGet {
            currentPosition
        } ?: 0
    }

    override fun getDuration(): Long {
        return player?.runOnMainAndGet {
            // With no player the result is 0; while the duration is still unknown, ExoPlayer
            // returns its unset time constant rather than 0.
            duration
        } ?: 0
    }

    override fun getVideoHeight(): Int {
        return videoHeight
    }

    override fun getVideoWidth(): Int {
        return videoWidth
    }

    override fun isLooping(): Boolean {
        return player?.let {
            // Compares against the same repeat mode value that setLooping writes for true.
            it.repeatMode == 1
        } ?: false
    }

    override fun isPlaying(): Boolean {
        return player?.runOnMainAndGet {
            isPlaying
        } ?: false
    }

    override fun setPlaybackSpeed(speed: Float) {
        // PlaybackParameters built from one value changes speed only and leaves pitch at 1.
        player?.setPlaybackParameters(PlaybackParameters(speed))
    }

    override fun pause() {
        player?.run {
            runOnMain {
                pause()
            }
        }
    }

    override fun release() {
        // Only the player, surface and size are cleared; the stored source, holder and listeners
        // stay, so prepareTracks can rebuild on the same source.
        releasePlayer()
        surface = null
        videoWidth = 0
        videoHeight= 0
    }

    override fun reset() {
        // Same effect as release; no separate idle state is kept.
        release()
    }

    override fun seekTo(milliseconds: Long) {
        player?.run {
            runOnMain {
                // The seek parameters are set on every seek, before the position is changed.
                setSeekParameters(SeekParameters.NEXT_SYNC)
                // With NEXT_SYNC, the seek snaps to the next sync point at or after the requested
                // time, so the resulting position can be later than the milliseconds passed.
                seekTo(milliseconds)
            }
        }
    }

    override fun setAudioStreamType(streamType: Int) {

    }

    override fun setDataSource(fileDescriptor: FileDescriptor) {

    }

    override fun setDataSource(context: Context, uri: Uri) {
        // An empty header map clears any headers left by an earlier call.
        setDataSource(context, uri, emptyMap())
    }

    override fun setDataSource(context: Context, uri: Uri, headers: Map<String, String>) {
        // The headers go to the shared factory, so they reach every source built from it, including
        // those from cached per-type factories. Each call replaces the headers of the call before.
        dataSourceFactory.defaultRequestProperties.run {
            clearAndSet(headers)
        }

        // The content type is inferred from the uri alone, so a DASH or HLS stream at a uri
        // without a recognisable ending is treated as progressive.
        val type = Util.inferContentType(uri)
        // Factories are cached per content type. Type 0 uses DASH, type 2 uses HLS, and every
        // other type uses ProgressiveMediaSource.
        val mediaSourceFactory = mediaSourceFactories.getOrPut(type) {
            when (type) {
                0 -> DashMediaSource.Factory(dataSourceFactory)
                2 -> HlsMediaSource.Factory(dataSourceFactory)
                else -> ProgressiveMediaSource.Factory(dataSourceFactory)
            }
        }
        // A new MediaSource is created on every call, even when the factory comes from the cache.
        val mediaSource = mediaSourceFactory.createMediaSource(
            MediaItem.fromUri(uri)
        )
        setMediaSource(mediaSource, uri)
    }

    override fun setDataSource(url: String) {
        // Parsing uses Uri.parse, and the constructor's context is passed on, not a caller's.
        val uri = Uri.parse(url)
        setDataSource(
            context,
            uri
        )
    }

    /**
     * The holder is stored for the next buildAndPrepare. On a live player the surface is cleared first, then
     * the new holder is attached.
     */
    override fun setDisplay(surfaceHolder: SurfaceHolder?) {
        this.surfaceHolder = surfaceHolder
        player?.run {
            // The old output is cleared before the new holder is attached; a null holder leaves
            // the live player with no video output.
            clearVideoSurface()
            setVideoSurfaceHolder(surfaceHolder)
        }
    }

    override fun setLooping(looping: Boolean) {
        player?.let {
            // Without a player the value is neither applied nor stored, and a rebuild starts a new
            // player with default repeat mode, so looping has to be set again after each
            // prepareTracks.
            it.repeatMode = if (looping) 1 else 0
        }
    }

    override fun setOnBufferingUpdateListener(bufferingUpdateListener: MediaPlayerApi.OnBufferingUpdateListener?) {
        this.bufferingUpdateListener = bufferingUpdateListener
    }

    override fun setOnCompletionListener(completionListener: MediaPlayerApi.OnCompletionListener?) {
        this.completionListener = completionListener
    }

    override fun setOnErrorListener(errorListener: MediaPlayerApi.OnErrorListener?) {
        this.errorListener = errorListener
    }

    override fun setOnInfoListener(infoListener: MediaPlayerApi.OnInfoListener?) {
        this.infoListener = infoListener
    }

    override fun setOnPreparedListener(preparedListener: MediaPlayerApi.OnPreparedListener?) {
        this.preparedListener = preparedListener
    }

    override fun setOnSeekCompleteListener(seekCompleteListener: MediaPlayerApi.OnSeekCompleteListener?) {
        this.seekCompleteListener = seekCompleteListener
    }

    override fun setOnVideoSizeChangedListener(videoSizeListener: MediaPlayerApi.OnVideoSizeChangedListener?) {
        this.videoSizeListener =videoSizeListener
    }

    override fun setOnSubtitleDataListener(subtitleListener: MediaPlayerApi.OnSubtitleDataListener?) {
        this.subtitleListener = subtitleListener
    }

    // Text tracks are not offered by this engine (see buildTrackInfo), so no timed text arrives.
    override fun setOnTimedTextListener(listener: MediaPlayerApi.OnTimedTextListener?) {
    }

    override fun setScreenOnWhilePlaying(screenOn: Boolean) {

    }

    /**
     * The surface is stored for the next buildAndPrepare, which uses it only when no holder is
     * set. On a live player the surface is cleared before attaching.
     */
    override fun setSurface(surface: Surface?) {
        this.surface = surface
        player?.run {
            clearVideoSurface()
            setVideoSurface(surface)
        }
    }

    override fun setVolume(leftVolume: Float, rightVolume: Float) {
        player?.run {
            audioComponent
            // One volume applies to both channels, taken as the larger value; for example left 0.2
            // and right 0.8 gives 0.8.
            volume = max(leftVolume, rightVolume)
        }
    }

    override fun setWakeMode(context: Context, mode: Int) {

    }

    override fun start() {
        player?.run {
            runOnMain {
                // Without a player the call does nothing; it is not remembered for a later
                // prepare.
                play()
            }
        }
    }

    override fun stop() {
        player?.run {
            runOnMain {
                stop()
            }
        }
    }

    override fun prepareTracks() {
        runOnMain {
            // Building and preparing go through runOnMain, so the new player is created from that
            // path.
            buildAndPrepare()
        }
    }

    override fun buildTrackInfo(): Array<TrackInfo> {
        // Returns an empty array when there is no player or no mapped track info. Otherwise it
        // lists, for each renderer type except 3, every format whose track support value is 4,
        // wrapped with its renderer type.
        return player?.let { player ->
            val trackHelper = ExoTrackHelper
            val mapping = trackHelper.getMappedTrackInfo(player) ?: return emptyArray()

            val rendererIndices = trackHelper.getRendererIndices(mapping)
            rendererIndices.map {
                player.getRendererType(it)
            }.filter {
                it != 3
            }.mapNotNull { mediaTrackType ->
                val rendererIndex = trackHelper.getRendererIndex(player, mediaTrackType)
                // Renderer types that have no track groups add nothing to the result.
                val trackGroupArray = trackHelper.getRendererTrackGroups(player, mediaTrackType) ?: return@mapNotNull null
                val trackGroupList = trackHelper.toTrackGroupList(trackGroupArray)

                val list = mutableListOf<Format>()
                // Group and format indexes here are the same ones used in the getTrackSupport
                // lookup, so groups and formats must stay in the helper's order.
                trackGroupList.forEachIndexed { groupIndex, trackGroup ->
                    val formatList = trackHelper.toFormatList(trackGroup)
                    formatList.forEachIndexed { formatIndex, format ->
                        if (mapping.getTrackSupport(rendererIndex, groupIndex, formatIndex) == 4) {
                            list.add(format)
                        }
                    }
                }

                val trackInfoList = list.map { subtitleFormat ->
                    ExoTrackWrapper(
                        mediaTrackType,
                        subtitleFormat
                    )
                }

            trackInfoList

            }.flatten().toTypedArray()
        } ?: emptyArray()
    }

    override fun onAddTrack(trackInfo: TrackInfo) {
        player?.let { player ->
            val exoTrack = trackInfo as? ExoTrackWrapper ?: return
            val trackHelper = ExoTrackHelper
            val trackSelector = trackHelper.getTrackSelector(player) ?: return

            val targetFormat = exoTrack.exoFormat
            val selectedRendererIndex = trackHelper.getRendererIndex(player, exoTrack.rendererType)
            val trackGroups = trackHelper.getRendererTrackGroups(player, exoTrack.rendererType) ?: return
            val trackGroupArray = trackHelper.toTrackGroupList(trackGroups)

            var selectedGroupIndex = -1
            var selectedTarckIndex = -1

            // The first format whose id matches the target wins, scanning groups in order.
            loop@ for ((groupIndex, trackGropup) in trackGroupArray.withIndex()) {
                val formatList = trackHelper.toFormatList(trackGropup)
                for ((trackIndex, format) in formatList.withIndex()) {
                    if (format.id == targetFormat.id) {
                        selectedGroupIndex = groupIndex
                        selectedTarckIndex = trackIndex
                        break@loop
                    }
                }
            }

            // If no format matches, the selector parameters are left as they are.
            if (selectedTarckIndex == -1) return

            // The override replaces any earlier override for the same renderer index and track
            // group array, and it stays on the shared selector for later players.
            val newParameters = trackSelector.buildUponParameters().apply {
                setSelectionOverride(selectedRendererIndex, trackGroups, DefaultTrackSelector.SelectionOverride(
                    selectedGroupIndex, selectedTarckIndex
                ))
            }.build()
            // Setting parameters on the selector makes a live player reselect tracks with the new
            // override.
            trackSelector.setParameters(newParameters)
        }
    }
}
