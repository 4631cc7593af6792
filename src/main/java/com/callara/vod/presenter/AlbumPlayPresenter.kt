/*
 * Drives album video playback. An episode index is chosen and the model loads its download detail
 * and task on an io thread. A play URL is then built and handed to the view, and subtitle and
 * audio track lists are loaded so a default subtitle can be picked. It also builds the settings
 * categories and items for the player menu and applies the chosen items back to the view. Timing
 * events are appended to the shared mtrackHistory list through addTrack; the report methods derive
 * stage durations from that list, and reportPlayEnd clears it together with the buffer and error
 * maps. playEpisode must run first because several members read the lateinit albumDetail without
 * checking it.
 */
package com.callara.vod.presenter

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.content.res.ResourcesCompat
import com.callara.vod.VodAppState
import com.callara.vod.contract.DownloadModel
import com.callara.vod.contract.PlayerStateView
import com.callara.vod.contract.VodPlayView
import com.callara.vod.contract.VodPlayView.PlayRetryType
import com.callara.vod.entity.Track
import com.callara.vod.entity.setting.AbstractCategory
import com.callara.vod.entity.setting.AbstractItem
import com.callara.vod.entity.setting.SettingCategory
import com.callara.vod.player.ExtSubtitleTrackInfo
import com.callara.vod.player.PlayerTrackInfo
import com.callara.vod.player.ProxyStatsManager
import com.callara.vod.player.xyz.VodPlayer.TrackListener
import com.callara.vod.report.VodReporter
import com.callara.vodlib.R
import com.xyz.base.app.device.DeviceInfo
import com.xyz.base.app.net.HttpException
import com.xyz.base.app.net.YesApi
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.app.rx.schedulerTransform
import com.xyz.base.reporter.manager.ReporterManager
import com.xyz.base.reporter.alarm.TimeFormatter
import com.xyz.base.service.auth.api.ServerTimeClock
import com.xyz.base.utils.Logger
import com.xyz.base.utils.cache.CacheManager
import com.xyz.base.utils.TextUtils2.getString2
import com.xyz.module.support.backdoor.BackdoorWindow
import com.xyz.module.vod.VodUrlHelper
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Album2
import com.xyz.module.vod.album.Album2.Episode
import com.xyz.module.vod.album.Album2.Source
import com.xyz.module.vod.album.Album2.Subtitle
import com.xyz.module.vod.album.SubtitleAdjustment
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.misc.ITrackInfo
import java.io.File
import java.io.IOException
import java.util.Locale

/**
 * Implements the VodPlayView callbacks on top of DisposablePresenter. Rx subscriptions are added
 * to getDisposables() from that base class, and the latest source and track loads are also kept in
 * their own fields so a new episode can cancel them early.
 */
class AlbumPlayPresenter(context: Context, view: PlayerStateView, model: DownloadModel) : DisposablePresenter<PlayerStateView, DownloadModel>(context, view, model), VodPlayView {

    /**
     * Episode groups set by updateSettings. Each group becomes one "first -- last" item in
     * buildEpisodeItems, so every group must be non-empty because first() and last() are called on
     * it. While this is null the episode menu is empty.
     */
    private var episodeSets: List<List<Episode>>? = null
    /**
     * Set only by playEpisode. Methods that check isInitialized return early or fall back before
     * it is set; the others throw if they run first.
     */
    private lateinit var albumDetail: Album2
    /**
     * Index into videoItemsList of the selected item. playEpisode resets it to -1. Readers that
     * clamp -1 to 0 (the report methods, updatePlayProgress, currentEpisode) then use the first
     * item. Readers using getOrNull (hasNext, isFullScreen, savePlayHistory) treat it as no
     * selection.
     */
    private var currentSourceIndex = 0

    /**
     * -1 until the first selection; playNext compares the next index against it.
     */
    private var currentAlbumSourceIndex = -1

    /**
     * Episode emitted by the load chain in processAlbumSource. It may be the object returned by
     * loadDownloadTask rather than the one passed in. loadSubtitle reads it.
     */
    private var currentPlayItem: Episode? = null
    private var currentVideoSource: Source? = null
    /**
     * Set by attachPlayer. It is told about episode switches, subtitle list changes, audio track
     * selection and subtitle track removal.
     */
    private var trackListener: TrackListener? = null

    /**
     * Disposed at the start of every processAlbumSource call, so a slow load for an earlier
     * episode cannot call startPlayback after a newer one has begun.
     */
    private var sourceSubscription: Disposable? = null
    /**
     * Holds the track-list subscription started after a successful load. It is disposed before the
     * next one starts and in playEpisode and onRelease.
     */
    private var episodeSubscription: Disposable? = null
    /**
     * Arguments are needBeCache and a start position in milliseconds. startPlayback replaces it on
     * every call, so replay and retryPlay always act on the episode loaded most recently.
     */
    private var retryCallback: ((Boolean, Int) -> Unit)? = null

    /**
     * Counts URL hand-offs to the view without an onPlayerPrepared in between. Calls one to five
     * raise it to 5, the sixth runs the HEAD probe and resets it to 0. onPlayerPrepared also
     * resets it, so the probe runs only when playback keeps failing to prepare.
     */
    private var playCount = 0

    /**
     * The HEAD probe in flight. It is cancelled before a new probe and in onRelease.
     */
    private var sourceCall: Call? = null

    /**
     * Sends a HEAD request for the play URL on a new client from YesApi's builder. A response only
     * logs its status code to Logger and BackdoorWindow. A failure also shows a short "url
     * [reason]" text through view.showCheckResult. OkHttp runs these callbacks off the main
     * thread, so view calls are posted through mainHandler.
     */
    private fun checkVideoSource(videoUrl: String) {
        val client = YesApi.createClientBuilder().build()
        val request = Request.Builder()
                .url(videoUrl)
                .head()
                .build()
        // Formats the text shown to the user, for example a 403 becomes "<url> [403]".
        val callback: (String) -> String = { reason -> "$videoUrl [$reason]" }
        sourceCall?.cancel()
        sourceCall = client.newCall(request).also { call ->
            call.enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    val text = "Check video source response >>> ${request.url()} -> ${response.code()}"
                    Logger.debug(text)
                    BackdoorWindow.sendToCurrent(text)
                }

                override fun onFailure(call: Call, e: IOException) {
                    // When the IOException wraps an HttpException, its status code is shown. Any
                    // other failure shows the class name of the cause, or of the IOException
                    // itself when there is no cause, passed through keepUppercaseLetters.
                    val ex = e.cause
                    if (ex is HttpException) {
                        val text = "Check video source response >>> ${request.url()} -> ${ex.statusCode}"
                        Logger.error(text)
                        BackdoorWindow.sendToCurrent(text)
                        mainHandler.post { view.showCheckResult(callback(ex.statusCode.toString())) }
                    } else {
                        val text = "Check video source fail >>> ${request.url()} -> $e"
                        Logger.debug(text)
                        BackdoorWindow.sendToCurrent(text)
                        mainHandler.post {
                            val ret = ex ?: e
                            view.showCheckResult(callback(VodUrlHelper.keepUppercaseLetters(ret.javaClass.simpleName)))
                        }
                    }
                }
            })
        }
    }

    /**
     * Builds retryCallback and runs it once. The callback restarts from 0 when the position is
     * 10000 ms or less, so 8000 restarts from the start and 15000 resumes at 15000. It takes the
     * episode's first play source and uses its own url for one fixed content type, or asks
     * model.buildDownloadUrl otherwise. It stores the URL as customUrl and treats a null URL, or a
     * token that isUrl-expired against server time, as unusable.
     */
    private fun startPlayback(episode: Episode, pos: Int) {
        // The closure is kept so replay and retryPlay can rebuild the URL for the same
        // episode later. needBeCache is true only when retryPlay calls it.
        retryCallback = { needBeCache, retryPos ->
            addTrack(System.currentTimeMillis(), Track.MEDIA_ALBUM_URL_IP_START)
            view.showLoading2(true, context.getText(R.string.loading_4))

            // Double check url is invalid, then switch next
            val startPosition = if (retryPos <= 10 * 1000) 0 else retryPos
            val videoSource = episode.firstPlaySourceValue
            val albumId = episode.album.albumId
            val episodeId = episode.id
            val videoUrl = if ("youtube".equals(videoSource.contentType, true)) videoSource.url else model.buildDownloadUrl(videoSource, needBeCache, albumId, episodeId)
            videoSource.customUrl = videoUrl
            val expired = videoUrl == null || VodUrlHelper.isTokenExpired(videoUrl, ServerTimeClock.getServerTimeSeconds())
            BackdoorWindow.sendToCurrent("Server time >>> ${ServerTimeClock.getServerTimeSeconds()}")
            BackdoorWindow.sendToCurrent("Url is expired >>> $videoUrl -> $expired")
            if (videoUrl != null && !expired) {
                // Reached only with a non-null URL whose token has not expired at the current
                // server time.
                addTrack(System.currentTimeMillis(), Track.MEDIA_ALBUM_URL_IP_END)
                Logger.info("Start play >>> " + episode.toString() + "[pos: " + startPosition + "]: " + videoUrl)
                addTrack(System.currentTimeMillis(), Track.MEDIA_ALBUM_PLAYER_SETURL_START)
                // Starts the player at the adjusted start position.
                view.setVideoUri(videoSource, videoUrl, startPosition)
                currentVideoSource = videoSource
                addTrack(System.currentTimeMillis(), Track.MEDIA_ALBUM_PLAYER_SETURL_END)
                Logger.trace("Play count >>> $playCount")
                // Every sixth hand-off since the last reset probes the URL, so repeated failures
                // of one URL surface a status code or error name to the user.
                if (playCount >= 5) {
                    checkVideoSource(videoUrl)
                    playCount = 0
                } else {
                    playCount++
                }
            } else {
                // For a null or expired URL, the whole source is loaded again. On success that
                // calls startPlayback and installs a new retryCallback with a freshly built URL.
                processAlbumSource(episode, retryPos)
            }
        }
        // The first attempt passes needBeCache false; only retryPlay passes true.
        retryCallback?.invoke(false, pos)
    }

    /**
     * Used only to post probe results to the main thread. onRelease removes everything posted on
     * it, so a late probe result cannot reach the view after release.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Produces one EPISODES item per group in episodeSets, titled with the display names of its
     * first and last episode. A group from E1 to E10 becomes "E1 -- E10". It emits one list, which
     * is empty when updateSettings has not run, and it needs albumDetail set because the size is
     * logged first.
     */
    private fun buildEpisodeItems(): Flowable<List<AbstractItem>> {
        Logger.debug("mAlbumDetail.episodes.size is " + albumDetail.episodes.size)
        val episodes = arrayListOf<AbstractItem>()
        episodeSets?.forEach { item ->
            val firstItem = item.first()
            val lastItem = item.last()
            val title = firstItem.displayName + " -- " + lastItem.displayName
            val episodesItem = SettingCategory.SettingItem(title, AbstractCategory.EPISODES, -1, false, false)
            episodes.add(episodesItem)
        }
        return Flowable.just<List<AbstractItem>>(episodes)
    }

    /**
     * Selects one item and starts loading it. It wraps the index into range, marks only that item
     * as isPlaying, and notifies the listener when the index differs from the current one. It then
     * hands the item and start position to processAlbumSource.
     */
    private fun selectSourceIndex(index: Int, pos: Int) {
        Logger.info("albumDetail >>> $albumDetail")
        if (!::albumDetail.isInitialized) {
            return
        }
        Logger.dump(mtrackHistory)

        // Out-of-range indices wrap around. With 10 episodes, index 10 becomes 0 and -1 becomes 9;
        // this also turns the -1 from findIndexOfType or playFirstTrailer into the last episode.
        val playIndex = when {
            index >= albumDetail.videoItemsList.size -> 0
            index < 0 -> albumDetail.videoItemsList.size - 1
            else -> index
        }
        // Records the wrapped index that playNext compares against. currentSourceIndex below is
        // updated to the same value only when it changes.
        currentAlbumSourceIndex = playIndex
        val subtitleAdjustment = albumDetail.videoItemsList[playIndex]

        albumDetail.videoItemsList.forEachIndexed { i, albumSource ->
            albumSource.isPlaying = i == playIndex
        }

        // After playEpisode, currentSourceIndex is -1, so the first switch passes a null old item
        // to onEpisodeSwitched.
        if (currentSourceIndex != playIndex) {
            val oldAlbumSource = albumDetail.videoItemsList.getOrNull(currentSourceIndex)
            trackListener?.onEpisodeSwitched(oldAlbumSource, subtitleAdjustment)
            currentSourceIndex = playIndex
        }

        processAlbumSource(subtitleAdjustment, pos)
    }

    /**
     * Load chain for one item. First loadDownloadDetail runs for its first play source. Then, for
     * type 0 items only, loadDownloadTask runs. The work happens on the io scheduler and results
     * arrive on the main thread. On success it starts playback, then loads the track lists and,
     * for type 0, picks a default subtitle. On failure the loading view stays up with an error
     * tip.
     */
    private fun processAlbumSource(albumSource: Episode, pos: Int) {
        BackdoorWindow.sendToCurrent("Process album source >>> ${albumSource.displayName}, $pos")
        // Cancels the previous load so only the latest selection reaches startPlayback.
        sourceSubscription?.dispose()
        val disposable = Flowable.just(albumSource)
                .flatMap {
                    val videoSource = it.firstPlaySourceValue
                    addTrack(System.currentTimeMillis(), Track.MEDIA_ALBUM_URL_START)
                    // The detail result is discarded and the episode itself is passed on, so the
                    // next step still works on the episode.
                    model.loadDownloadDetail(videoSource).map { _ -> it }
                }
                .flatMap { if (it.type == 0) model.loadDownloadTask(it) else Flowable.just(it) }
                .schedulerTransform(Schedulers.io(), AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Shows loading and the selected episode as soon as the chain is subscribed,
                    // before any network work.
                    view.showLoading2(true, context.getText(R.string.loading_1))
                    view.setEpisode(albumSource)
                }
                .subscribe({
                    view.showLoading2(false)
                    currentPlayItem = it
                    addTrack(System.currentTimeMillis(), Track.MEDIA_ALBUM_URL_END)
                    // Playback starts before the track lists load. The track lists read the view's
                    // current tracks, which come from the player set up here.
                    startPlayback(it, pos)
                    addTrack(System.currentTimeMillis(), Track.MEDIA_ALBUM_LOAD_SUBTITLE_START)

                    // 视频加载完成，开始加载字幕
                    episodeSubscription?.dispose()
                    // Once the track list is loaded, the subtitle tracks go to the listener. Then
                    // the subtitle track currently selected in the view, if there is one, is
                    // passed to onTrackRemoved. A failure reading it is swallowed by
                    // onErrorResumeNext, so nothing is emitted.
                    val trackSubscription = loadPlayerTracks()
                            .compose(RxHelper.defaultTransformer())
                            .subscribe { allTracks ->
                                addTrack(System.currentTimeMillis(), Track.MEDIA_ALBUM_LOAD_SUBTITLE_END)
                                // Only tracks of ITrackInfo's subtitle type reach
                                // onTrackListChanged; audio and video tracks are dropped.
                                trackListener?.onTrackListChanged(allTracks.filter { track -> track.trackType == ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE })
                                val disposable = Flowable.create<PlayerTrackInfo>({ emitter ->
                                    view.getTrackAt(ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE)?.let { select ->
                                        emitter.onNext(select)
                                    }
                                    emitter.onComplete()
                                }, BackpressureStrategy.BUFFER)
                                        .onErrorResumeNext(Flowable.empty<PlayerTrackInfo>())
                                        .compose(RxHelper.defaultTransformer())
                                        .subscribe({ removedTrack ->
                                            addTrack(System.currentTimeMillis(), Track.MEDIA_ALBUM_LOAD_AUDIO_TRACK_START)
                                            trackListener?.onTrackRemoved(removedTrack)
                                        }, { error -> error.printStackTrace() })
                            }
                    // Kept both in the shared composite and in episodeSubscription, so the next
                    // successful load or playEpisode can dispose it before it finishes.
                    getDisposables().add(trackSubscription)
                    episodeSubscription = trackSubscription
                    // Only type 0 items go through default-subtitle selection; other types keep
                    // whatever the player chose.
                    if (it.type == 0) {
                        loadSubtitle()
                    }
                }, {
                    it.printStackTrace()
                    // Shows the error tip followed by the upper-case letters of the cause's class
                    // name, or of the error itself when there is no cause. A
                    // SocketTimeoutException shows as "[STE]".
                    view.showLoading2(true, R.string.tips_loading_error.getString2(context) + '[' + (it.cause ?: it).javaClass.simpleName.filter { ch -> ch.isUpperCase() } + ']')
                    // URL_END is recorded on failure too, so the URL_START and URL_END counts stay
                    // equal and formatStageDuration still measures the dispatch stage instead of
                    // returning -1.
                    addTrack(System.currentTimeMillis(), Track.MEDIA_ALBUM_URL_END)
                })
        getDisposables().add(disposable)
        sourceSubscription = disposable
    }

    /**
     * Same list as loadPlayerTracks, reduced to the subtitle type while keeping its order. Because
     * loadPlayerTracks ends in onErrorReturnItem, this emits one list, which may be empty.
     */
    val subtitleTracks: Flowable<List<PlayerTrackInfo>>
        get() = loadPlayerTracks()
                .flatMap { Flowable.fromIterable(it) }
                .filter { it.trackType == ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE }
                .toList()
                .map { tracks -> tracks.toList() }
                .toFlowable()

    /**
     * Picks the default subtitle in this order. First, the language cached for this album under
     * the "Subtitle" cache, which updateEpisodeInfo writes. Second, the device language, either
     * exactly or as a prefix followed by "-", so "pt" matches "pt-BR". Third, English. Last, the
     * off entry. It returns early for a null current item or one without subtitles. If no off
     * entry is present, first throws inside the subscriber.
     */
    fun loadSubtitle() {
        val select = currentPlayItem
        if (select == null || !select.hasSubtitle) {
            Logger.warn("${currentPlayItem?.displayName} has no subtitle")
            return
        }

        // Paired with the END track after selection, so the audio-track stage measures the time to
        // choose the default subtitle.
        addTrack(System.currentTimeMillis(), Track.MEDIA_ALBUM_LOAD_AUDIO_TRACK_START)
        val disposable = loadPlayerTracks()
                .onErrorReturn { emptyList() }
                .compose(RxHelper.defaultTransformer())
                .subscribe { allTracks ->
                    val subtitles = allTracks.filter { it.trackType == ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE }
                    val defaultSubtitle = subtitles.firstOrNull {
                        // Every type 4 track is expected to carry a Subtitle as extraData.
                        val source = it.extraData as Subtitle
                        // The cache is read again for each candidate track. An empty or missing
                        // value never matches, so the search falls through to the locale rule.
                        val language = CacheManager.getInstance("Subtitle").get<String>(albumDetail.albumId.toString())
                        Logger.debug("EzCache[\"Subtitle\"][mAlbumDetail.albumId.toString()] is $language")
                        !TextUtils.isEmpty(language) && source.language == language
                    } ?: subtitles.firstOrNull {
                        val source = it.extraData as Subtitle
                        Locale.getDefault().language == source.language || source.language.startsWith(Locale.getDefault().language + "-")
                    } ?: subtitles.firstOrNull {
                        (it.extraData as Subtitle).language == Locale.ENGLISH.language
                    } ?: subtitles.first { it.extraData == Subtitle.off() }
                    // A subtitle goes to the type 4 branch of processSelectTrack: the listener's
                    // onTrackRemoved, then view.setCurrentTrack.
                    processSelectTrack(defaultSubtitle)
                    addTrack(System.currentTimeMillis(), Track.MEDIA_ALBUM_LOAD_AUDIO_TRACK_END)
                }
        getDisposables().add(disposable)
    }

    /**
     * Reports a play-duration stage for the current episode, clamping -1 to the first item. It is
     * a no-op before playEpisode.
     */
    private fun reportStageLoad(whenT: Long, duration: Long) {
        if (!::albumDetail.isInitialized) {
            return
        }
        var index = currentSourceIndex
        if (index < 0) {
            index = 0
        }
        VodReporter.reportPlayDuration(context.applicationContext, albumDetail.albumId, albumDetail.videoItemsList[index].id, whenT, duration)
    }

    /**
     * Reads typeStart events from the reporter database between startTime and endTime and removes
     * duplicates. It joins their businessData with "|" and sums their durations. Then one error
     * report goes out whose duration includes that sum and whose type text is type2 + "|" + the
     * joined data. For records ("a",100) and ("b",250) with a null type2, the type text is "|a|b"
     * and 350 is added. The subscription disposes itself after its single emission.
     */
    private fun reportStageTiming(whenT: Long, duration: Long, type2: String?, startTime: Long, endTime: Long) {
        if (!::albumDetail.isInitialized) {
            return
        }
        val index = if (currentSourceIndex >= 0) currentSourceIndex else 0
        var disposable: Disposable? = null
        disposable = ReporterManager.appDB.eventInfoDao.queryEventsByType(VodReporter.typeStart, startTime, endTime, true)
                .map { records -> records.distinct() }
                .toFlowable()
                .flatMap { Flowable.fromIterable(it) }
                .map { Pair(it.businessData, it.duration) }
                .toList()
                .map { Pair(it.joinToString("|") { pair -> pair.first }, it.sumOf { pair -> pair.second }) }
                .toFlowable()
                .compose(RxHelper.defaultTransformer())
                .subscribe { pairs ->
                    VodReporter.reportError(context.applicationContext, albumDetail.albumId, albumDetail.videoItemsList[index].id, whenT, duration + pairs.second, (type2 ?: "") + "|" + pairs.first)
                    disposable?.dispose()
                    disposable = null
                }
    }

    /**
     * Saves history only for type 0 items. The threshold is duration minus 10000 ms. A position
     * between 10000 and the threshold, both included, is saved; any other is saved as 0. Status is
     * 0 under 10 s, 1 up to the threshold and 2 from the threshold to the end. With a duration of
     * 600000 and a position of 595000, it saves 0 with status 2. At exactly the threshold it saves
     * the position with status 2.
     */
    @SuppressLint("CheckResult")
    override fun savePlayHistory() {
        if (!::albumDetail.isInitialized) {
            return
        }
        val playItem = albumDetail.videoItemsList.getOrNull(currentSourceIndex)
        if (playItem != null && playItem.type == 0) {
            val currentPosition: Int
            val threshold = view.getDuration() - 10 * 1000
            Logger.info("Post album history >>> currentPosition = " + view.getCurrentPosition() + ", threshold = [" + 10 * 1000 + ", " + threshold + "]")
            currentPosition = if (view.getCurrentPosition() in 10 * 1000..threshold) {
                view.getCurrentPosition()
            } else {
                Logger.info("Current position not in threshold, ignore post")
                0
            }
            val playStatus = when (view.getCurrentPosition()) {
                in 0 until 10 * 1000 -> 0
                in 10 * 1000 until threshold -> 1 // Started playing
                in threshold until view.getDuration() -> 2 // Full play
                else -> 0
            }
            Logger.info("Post album history >>> " + albumDetail.videoItemsList[currentSourceIndex] + ", pos: " + currentPosition + ", playStatus: " + playStatus)
            model.checkDownloadState(albumDetail, albumDetail.videoItemsList[currentSourceIndex], albumDetail.videoItemsList[currentSourceIndex].firstPlaySourceValue, currentPosition, view.getDuration(), playStatus)
                    .compose(RxHelper.defaultTransformer())
                    .subscribe({ }, { it.printStackTrace() })
        }
    }

    /**
     * Returns the view's own tracks followed by external subtitles from the current item. The off
     * entry is always kept. Other subtitles are kept when the subtitleFilter array is empty, or
     * when their language equals an entry or starts with the entry plus "-", so "zh" keeps "zh-TW"
     * but not "zho". Any exception inside create, such as a -1 index, becomes an empty list.
     */
    override fun loadPlayerTracks(): Flowable<List<PlayerTrackInfo>> {
        val keepLanguages = context.resources.getStringArray(R.array.subtitleFilter)
        return Flowable.create<List<PlayerTrackInfo>>({ emitter ->
            Logger.debug("allTracks")
            val allTracks = mutableListOf<PlayerTrackInfo>()
            allTracks.addAll(view.getTrackInfo())
            val subtitleSources = albumDetail.videoItemsList[currentSourceIndex].subtitlesList
                    .filter {
                        if (it == Subtitle.off()) {
                            true
                        } else {
                            keepLanguages.isEmpty() || keepLanguages.any { language -> it.language == language || it.language.startsWith("$language-") }
                        }
                    }
                    .map {
                        val trackInfo = PlayerTrackInfo(ExtSubtitleTrackInfo(it), it)
                        if (trackInfo.extraData == Subtitle.off()) { // No subtitle
                            // A sortOrder of -10 puts the off entry ahead of every external
                            // subtitle with a higher sortOrder after sortedBy.
                            trackInfo.sortOrder = -10
                        }
                        trackInfo
                    }
            allTracks.addAll(subtitleSources.sortedBy { it.sortOrder })
            emitter.onNext(allTracks)
            emitter.onComplete()
        }, BackpressureStrategy.BUFFER)
                .onErrorReturnItem(emptyList())
    }

    /**
     * Category ids match the cat codes handled in processSetting and getSettingItem. Audio track
     * (2) is offered only while the player can switch audio tracks.
     */
    override fun getCategories(): List<AbstractCategory> {
        // Builds the menu in display order. Episodes appear only for a series. Player change
        // depends on a VodAppState flag. Playback speed needs its flag, a definitionLevel other
        // than 1, and the device check below. The subtitle, scale, ratio and play line categories
        // are always added.
        val categories = mutableListOf<AbstractCategory>()
        if (::albumDetail.isInitialized && albumDetail.isSeries) {
            categories.add(SettingCategory(context, R.drawable.ic_episodes, R.string.episodes, AbstractCategory.EPISODES))
        }
        categories.add(SettingCategory(context, R.drawable.ic_subtitles, R.string.subtitle_track, AbstractCategory.SUBTITLE_TRACK, true))
        if (view.canSwitchAudioTrack()) {
            categories.add(SettingCategory(context, R.drawable.ic_audio_track, R.string.audio_track, AbstractCategory.AUDIO_TRACK))
        }
        categories.add(SettingCategory(context, R.drawable.ic_scale, R.string.scale, AbstractCategory.SCALE))
        categories.add(SettingCategory(context, R.drawable.ic_ratio, R.string.ratio, AbstractCategory.RATIO))
        categories.add(SettingCategory(context, R.drawable.ic_play_line, R.string.play_line, AbstractCategory.PLAY_LINE))
        if (VodAppState.isChangePlayerEnabled) {
            categories.add(SettingCategory(context, R.drawable.ic_player, R.string.player, AbstractCategory.CHANGE_PLAYER))
        }
        var enableChangePlaySpeed = false
        // Speed change is enabled only when the build fingerprint equals one of two exact strings
        // and Build.TIME is at least the minimum paired with it.
        if ((DeviceInfo.buildFingerprint == "Amlogic_Amlogic_3Pro_p281_exdroid"
                        && Build.TIME >= 1597658672000L)
                || (DeviceInfo.buildFingerprint == "Amlogic_Amlogic_3Plus_p281_exdroid"
                        && Build.TIME >= 1597655150000L)) {
            enableChangePlaySpeed = true
        }
        if (VodAppState.isChangePlaySpeedEnabled) {
            if (albumDetail.definitionLevel != 1 && enableChangePlaySpeed) {
                categories.add(SettingCategory(context, R.drawable.ic_play_speed, R.string.player_speed, AbstractCategory.PLAYER_SPEED))
            }
        }
        return categories
    }

    /**
     * Switches the album without starting playback. The index becomes -1 and pending source and
     * track loads are cancelled, so the next selectSourceIndex call (from resumeFromHistory,
     * switchPlay, playFirstTrailer or playNext) treats every item as new.
     */
    override fun playEpisode(albumDetail: Album2) {
        this.albumDetail = albumDetail
        currentSourceIndex = -1
        sourceSubscription?.dispose()
        episodeSubscription?.dispose()
    }

    /**
     * The off entry clears the subtitle at once. For any other entry, the subtitle file and its
     * adjustment are loaded together, and zip emits only after both have emitted. On success it
     * hands both to the view and caches the language under the album id, which makes it
     * loadSubtitle's first choice next time.
     */
    override fun updateEpisodeInfo(subTitleSource: Subtitle) {
        if (subTitleSource == Subtitle.off()) { // None
            view.saveTrackFile(null, null)
            return
        }
        val disposable = Flowable.zip(model.loadDownloadFile(subTitleSource), model.loadDownloadList(subTitleSource), BiFunction<File, SubtitleAdjustment, Pair<File, SubtitleAdjustment>> { file, adjustment -> Pair(file, adjustment) })
                .compose(RxHelper.defaultTransformer())
                .subscribe({
                    view.saveTrackFile(it.first, it.second)
                    Logger.debug("subTitleSource.language is " + subTitleSource.language)
                    CacheManager.getInstance("Subtitle").put(albumDetail.albumId.toString(), subTitleSource.language)
                }, { it.printStackTrace() }, {})
        getDisposables().add(disposable)
    }

    /**
     * False before playEpisode or with no selection. Otherwise the current item is compared by
     * equality with the last entry of its own list: episodes for type 0, trailers for type 1.
     */
    override fun hasNext(): Boolean {
        val set: List<Episode>
        if (!::albumDetail.isInitialized) {
            return false
        }
        val currentItem = albumDetail.videoItemsList.getOrNull(currentSourceIndex)
                ?: return false
        set = when (currentItem.type) {
            0 -> albumDetail.episodes
            1 -> albumDetail.trailers
            else -> emptyList()
        }
        return set.last() != currentItem
    }

    /**
     * Type 2, ITrackInfo's audio type, notifies onTrackSelected. External audio tracks are applied
     * only once the view reports a finished seek; internal ones are applied immediately. Type 4,
     * the subtitle type, goes through onTrackRemoved and then setCurrentTrack. Any other type does
     * nothing and never calls callback.
     */
    override fun processSelectTrack(trackInfo: PlayerTrackInfo, callback: (() -> Unit)?) {
        when (trackInfo.trackType) {
            2 -> {
                trackListener?.onTrackSelected(trackInfo)
                if (trackInfo.isExternal()) {
                    view.runOnSeekDone {
                        view.selectTrack(trackInfo)
                        callback?.invoke()
                    }
                } else {
                    view.selectTrack(trackInfo)
                    callback?.invoke()
                }
            }
            4 -> {
                trackListener?.onTrackRemoved(trackInfo)
                view.setCurrentTrack(trackInfo)
                callback?.invoke()
            }
        }
    }

    override fun playFirstTrailer() {
        // Always starts the trailer at position 0.
        selectSourceIndex(albumDetail.videoItemsList.indexOfFirst { it.type == 1 }, 0)
    }

    override fun bindPlayInfo(subtitleAdjustment: SubtitleAdjustment) {
        model.saveDownloadRecord(subtitleAdjustment)
    }

    /**
     * Applies a chosen item by casting its payload for the category. The "adjust subtitles" item
     * from getSettingItem carries an Int payload, so the PlayerTrackInfo check skips it and
     * callback is not called. EPISODES items are not handled here.
     */
    override fun processSetting(settingItem: AbstractItem, callback: (() -> Unit)?) {
        Logger.debug("AbstractCategoryItem is $settingItem")
        when (settingItem.cat) {
            AbstractCategory.AUDIO_TRACK, AbstractCategory.SUBTITLE_TRACK -> {
                if (settingItem.payload is PlayerTrackInfo) {
                    processSelectTrack(settingItem.payload as PlayerTrackInfo, callback)
                }
            }
            AbstractCategory.SCALE -> {
                view.setScaleMode(settingItem.payload as Int)
                callback?.invoke()
            }
            AbstractCategory.RATIO -> {
                view.setRatioMode((settingItem.payload as Int))
                callback?.invoke()
            }
            AbstractCategory.PLAY_LINE -> {
                view.setPlayLine((settingItem.payload as Int))
                callback?.invoke()
            }
            AbstractCategory.CHANGE_PLAYER -> {
                view.setDecoder((settingItem.payload as Int))
                callback?.invoke()
            }
            AbstractCategory.PLAYER_SPEED -> {
                view.setSpeedMode(settingItem.payload as Int)
                callback?.invoke()
            }
        }
    }

    override fun reportPlayError(whenTime: Long, what: Int, type: String?, isLoading: Boolean, plugin: Boolean) {
        val trackElement = addTrack(whenTime, what, type)
        // Buffering time runs from the latest 10 to this error and is kept for the exit report in
        // reportPlayEnd.
        val startEle = mtrackHistory.lastOrNull { it.what == Track.MEDIA_START_LOADING }
        // Reported only when some START_LOADING track exists. With loading at 1000 and the error
        // at 4500, a buffer event of 3500 is sent and stored under key 4500.
        if (startEle != null) {
            Logger.debug(" reportError ${trackElement._when - startEle._when}")
            reportEvent(VodReporter.typeBuffer, (trackElement._when - startEle._when).toString(), trackElement.obj ?: "", true, false)
            errorDurations[trackElement._when] = trackElement._when - startEle._when
        }
    }

    /**
     * The type argument is ignored. With no episodes, the Flowable completes without emitting.
     */
    override fun getEpisodesList(type: Int): Flowable<List<Episode>> {
        var itemList = if (albumDetail.episodes.isNotEmpty()) {
            Flowable.just(albumDetail.episodes)
        } else {
            Flowable.empty()
        }
        return itemList
    }

    /**
     * Builds the item list for one category. Each item is marked selected when its payload matches
     * the view's current value. The payload is what processSetting later passes to the view, so
     * for SCALE the order is fit=1, crop=3, fill=2. An unknown category completes empty.
     */
    override fun getSettingItem(category: AbstractCategory): Flowable<List<AbstractItem>> {
        val observer: Flowable<List<AbstractItem>>

        when (category.cat) {
            // An audio item is selected when the view's current audio track has equal extraData.
            // External tracks get a small icon.
            AbstractCategory.AUDIO_TRACK -> {
                // 音轨
                observer = loadPlayerTracks().map<List<AbstractItem>> { trackList ->
                    trackList.filter { it.trackType == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO }.mapIndexed { index, track ->
                        SettingCategory.SettingItem(track.getTrackName(context, index), category.cat, track,
                                view.getTrackAt(track.trackType)?.extraData == track.extraData,
                                icon = if (track.isExternal()) ResourcesCompat.getDrawable(context.resources, R.drawable.ic_dolby_small, context.theme) else null)
                    }
                }.compose(RxHelper.defaultTransformer())
            }
            // Subtitle items are selected by equality with the view's current subtitle track. The
            // "adjust subtitles" entry is always placed first, with the category code as its
            // payload.
            AbstractCategory.SUBTITLE_TRACK -> { // 字幕
                observer = subtitleTracks.map<List<AbstractItem>> { trackList ->
                    val items = trackList.mapIndexed { index, track ->
                        SettingCategory.SettingItem(track.getTrackName(context, index), category.cat, track, view.getTrackAt(track.trackType) == track)
                    }
                    Logger.debug("subtitleTracks >>> " + items.joinToString(transform = { item -> item.payload.toString() }))
                    val newList = ArrayList<AbstractItem>()
                    val subtitleAdjustmentItem = SettingCategory.SettingItem(context.getString(R.string.adjust_subtitles), category.cat, category.cat, false)
                    newList.add(0, subtitleAdjustmentItem)
                    newList.addAll(items)
                    newList
                }.compose(RxHelper.defaultTransformer())
            }
            AbstractCategory.PLAY_LINE -> {
                val ip1 = SettingCategory.SettingItem(context.getString(R.string.line_1), AbstractCategory.PLAY_LINE, 1, view.getPlayLine() == 1)
                val ip2 = SettingCategory.SettingItem(context.getString(R.string.line_2), AbstractCategory.PLAY_LINE, 2, view.getPlayLine() == 2)
                observer = Flowable.just<AbstractItem>(ip1, ip2).toList().toFlowable().compose(RxHelper.defaultTransformer())
            }
            AbstractCategory.EPISODES -> {
                observer = buildEpisodeItems().compose(RxHelper.defaultTransformer())
            }
            AbstractCategory.SCALE -> {
                val ip1 = SettingCategory.SettingItem(context.getString(R.string.fit), AbstractCategory.SCALE, 1, view.getScaleMode() == 1)
                val ip2 = SettingCategory.SettingItem(context.getString(R.string.crop), AbstractCategory.SCALE, 3, view.getScaleMode() == 3)
                val ip3 = SettingCategory.SettingItem(context.getString(R.string.fill), AbstractCategory.SCALE, 2, view.getScaleMode() == 2)
                observer = Flowable.just<AbstractItem>(ip1, ip2, ip3).toList().toFlowable().compose(RxHelper.defaultTransformer())
            }
            AbstractCategory.RATIO -> {
                val ip1 = SettingCategory.SettingItem(context.getString(R.string.original), AbstractCategory.RATIO, 0, view.getRatioMode() == 0)
                val ip2 = SettingCategory.SettingItem(context.getString(R.string._16x9), AbstractCategory.RATIO, 2, view.getRatioMode() == 2)
                val ip3 = SettingCategory.SettingItem(context.getString(R.string._4x3), AbstractCategory.RATIO, 1, view.getRatioMode() == 1)
                observer = Flowable.just<AbstractItem>(ip1, ip2, ip3).toList().toFlowable().compose(RxHelper.defaultTransformer())
            }
            AbstractCategory.CHANGE_PLAYER -> {
                val ip1 = SettingCategory.SettingItem(context.getString(R.string.system_decoder), AbstractCategory.CHANGE_PLAYER, 0, view.getDecoder() == 0)
                val ip2 = SettingCategory.SettingItem(context.getString(R.string.hw_decoder), AbstractCategory.CHANGE_PLAYER, 1, view.getDecoder() == 1)
                observer = Flowable.just<AbstractItem>(ip1, ip2).toList().toFlowable().compose(RxHelper.defaultTransformer())
            }
            AbstractCategory.PLAYER_SPEED -> {
                val speed05 = SettingCategory.SettingItem(context.getString(R.string._0_5x), AbstractCategory.PLAYER_SPEED, 1, view.getSpeedMode() == 1)
                val speed075 = SettingCategory.SettingItem(context.getString(R.string._0_75x), AbstractCategory.PLAYER_SPEED, 2, view.getSpeedMode() == 2)
                val speed10 = SettingCategory.SettingItem(context.getString(R.string._1_0x), AbstractCategory.PLAYER_SPEED, 3, view.getSpeedMode() == 3)
                val speed125 = SettingCategory.SettingItem(context.getString(R.string._1_25x), AbstractCategory.PLAYER_SPEED, 4, view.getSpeedMode() == 4)
                val speed15 = SettingCategory.SettingItem(context.getString(R.string._1_5x), AbstractCategory.PLAYER_SPEED, 5, view.getSpeedMode() == 5)
                val speed20 = SettingCategory.SettingItem(context.getString(R.string._2_0x), AbstractCategory.PLAYER_SPEED, 6, view.getSpeedMode() == 6)
                observer = Flowable.just<AbstractItem>(speed05, speed075, speed10, speed125, speed15, speed20)
                        .toList().toFlowable().compose(RxHelper.defaultTransformer())
            }
            else -> observer = Flowable.empty()
        }
        return observer
    }

    /**
     * Sends an event whose data is "episodeId|position|data". Its extend is the given text
     * followed directly, with no separator, by five stage durations joined with "|". Extend "x"
     * and durations 120, -1, 30, 400, 50 give "x120|-1|30|400|50". Nothing is sent before
     * playEpisode.
     */
    fun reportEvent(type: Int, data: String, extend: String, throwable: Boolean, plugin: Boolean) {
        if (!::albumDetail.isInitialized) {
            return
        }
        var index = currentSourceIndex
        if (index < 0) {
            index = 0
        }
        val tracksByWhat = mtrackHistory.groupBy { it.what }
        Logger.debug("tracksByWhat is $tracksByWhat")
        val dispatchDuration = formatStageDuration(tracksByWhat, Track.MEDIA_ALBUM_URL_START, Track.MEDIA_ALBUM_URL_END, "DISPATCH")
        val ip = formatStageDuration(tracksByWhat, Track.MEDIA_ALBUM_URL_IP_START, Track.MEDIA_ALBUM_URL_IP_END, "load_ip")
        val setUrl = formatStageDuration(tracksByWhat, Track.MEDIA_ALBUM_PLAYER_SETURL_START, Track.MEDIA_ALBUM_PLAYER_SETURL_END, "SETURL")
        val subtitleLoadDuration = formatStageDuration(tracksByWhat, Track.MEDIA_ALBUM_LOAD_SUBTITLE_START, Track.MEDIA_ALBUM_LOAD_SUBTITLE_END, "LOAD_SUBTITLE")
        val trackLoadDuration = formatStageDuration(tracksByWhat, Track.MEDIA_ALBUM_LOAD_AUDIO_TRACK_START, Track.MEDIA_ALBUM_LOAD_AUDIO_TRACK_END, "LOAD_AUDIO_TRACK")

        VodReporter.reportEvent(context, type, albumDetail.albumId,
                albumDetail.videoItemsList[index].id.toString() + "|" + (view.getCurrentPosition()) + "|" +
                        data, extend + dispatchDuration + "|" + ip + "|" + setUrl + "|" + subtitleLoadDuration + "|" + trackLoadDuration, throwable, plugin)
    }

    /**
     * Measures a stage as the last end time minus the last start time. This is done only when
     * starts and ends occur equally often and at least once; otherwise the result is -1. Starts at
     * 1000 and 5000 with ends at 1200 and 5300 give 300. Two starts with one end give -1.
     */
    private fun formatStageDuration(tracksByWhat: Map<Int, List<Track>>, startWhen: Int, endWhen: Int, stageName: String): String {
        val startEle = tracksByWhat[startWhen] ?: listOf()
        val endEle = tracksByWhat[endWhen] ?: listOf()
        val duration = if (endEle.size == startEle.size && endEle.isNotEmpty()) {
            endEle.last()._when - startEle.last()._when
        } else {
            -1L
        }
        Logger.debug("$stageName:$duration")
        return duration.toString()
    }

    /**
     * Shared timeline of tracks. Every report method reads it.
     */
    private val mtrackHistory = mutableListOf<Track>()
    /**
     * History grows until reportPlayEnd clears it.
     */
    override fun addTrack(whenTime: Long, what: Int, obj: String?): Track = Track().apply {
        _when = whenTime
        this.what = what
        this.obj = obj
        Logger.debug("track is $this")
        mtrackHistory.add(this)
    }

    /**
     * Records the track and reports the gap since the track just before it. Previous at 2000 and
     * this one at 2600 report (2000, 600). When it is the only track, the index clamps to itself
     * and the gap is 0.
     */
    override fun reportInit(whenTime: Long, what: Int, type: String?) {
        Logger.dump(mtrackHistory)
        val trackElement = addTrack(whenTime, what, type)
        var index = mtrackHistory.lastIndexOf(trackElement)
        index -= 1 //前一个
        if (index < 0) { // 第1个元素
            index = 0
        }
        val previous = mtrackHistory.getOrNull(index)
        if (previous != null) {
            Logger.debug(" reportInit ${trackElement._when - previous._when}")
            reportStageLoad(previous._when, trackElement._when - previous._when)
        }
    }

    override val isFullScreen: Boolean
        get() {
            // True only for a selected type 0 item; false when nothing is selected.
            return albumDetail.videoItemsList.getOrNull(currentSourceIndex)?.type == 0
        }

    override val playTitle: CharSequence
        get() {
            // Indexes directly, so it needs a selection: -1 after playEpisode throws.
            val itemList = albumDetail.videoItemsList
            return itemList[currentSourceIndex].displayName
        }

    /**
     * Records the start and reports the time from the latest IP_START until now, plus the dispatch
     * duration. IP_START at 1000, start at 4000 and dispatch 200 give 3200; a dispatch of -1 gives
     * 2999. The query window runs from the latest MEDIA_STARTED before this one to now. If none
     * exists, it runs from the latest URL_START to this start, which then must exist.
     */
    override fun reportPlayStart(whenTime: Long, what: Int, type: String?) {
        val trackElement = addTrack(whenTime, what, type)
        val previousIndex = mtrackHistory.lastIndexOf(trackElement) - 1
        val ipStart = mtrackHistory.lastOrNull { it.what == Track.MEDIA_ALBUM_URL_IP_START }

        val asyStart = mtrackHistory.lastOrNull { it.what == Track.MEDIA_ALBUM_URL_START }

        val tracksByWhat = mtrackHistory.groupBy { it.what }
        Logger.debug("tracksByWhat is $tracksByWhat")

        val dispatchDuration = formatStageDuration(tracksByWhat, Track.MEDIA_ALBUM_URL_START, Track.MEDIA_ALBUM_URL_END, "DISPATCH")
        val ip = formatStageDuration(tracksByWhat, Track.MEDIA_ALBUM_URL_IP_START, Track.MEDIA_ALBUM_URL_IP_END, "LOAD_IP")
        val url = formatStageDuration(tracksByWhat, Track.MEDIA_ALBUM_PLAYER_SETURL_START, Track.MEDIA_ALBUM_PLAYER_SETURL_END, "SETURL")
        val subtitleLoadingDuration = formatStageDuration(tracksByWhat, Track.MEDIA_ALBUM_LOAD_SUBTITLE_START, Track.MEDIA_ALBUM_LOAD_SUBTITLE_END, "LOAD_SUBTITLE")
        val trackSetDuration = formatStageDuration(tracksByWhat, Track.MEDIA_ALBUM_LOAD_AUDIO_TRACK_START, Track.MEDIA_ALBUM_LOAD_AUDIO_TRACK_END, "LOAD_AUDIO_TRACK")

        val startSetUrl = (tracksByWhat[Track.MEDIA_STARTED] ?: listOf()).sortedByDescending { it._when }.firstOrNull { it._when < whenTime }
                ?: trackElement
        val asyStartDuration: Long
        var asyEndDuration = whenTime
        if (startSetUrl._when == whenTime) {
            asyStartDuration = asyStart!!._when
            asyEndDuration = startSetUrl._when
        } else {
            asyStartDuration = startSetUrl._when
        }

        val errors = mtrackHistory.filter { it.what == Track.MEDIA_ALBUM_URL_START }
        Logger.debug("last_track is $ipStart")
        if (ipStart != null) {
            Logger.debug(" reportInit ${trackElement._when - ipStart._when}")
            reportStageTiming(
                    ipStart._when,
                    trackElement._when - ipStart._when + Integer.parseInt(dispatchDuration),
                    if (type != null) {
                        type + dispatchDuration + "|" +
                                ip + "|" +
                                url + "|" +
                                subtitleLoadingDuration + "|" +
                                trackSetDuration
                    } else null,
                    asyStartDuration,
                    asyEndDuration
            )
        }
    }

    /**
     * Finds the first later item of the current item's type, treating no selection as type 0. If
     * none exists, next stays 0 and findIndexOfType maps it to the first item of that type, so the
     * list wraps. For [trailer, episode, episode] at index 2, it goes back to index 1. Nothing
     * happens when the result equals the last selected index.
     */
    override fun playNext() {
        var next = 0

        val currentType = albumDetail.videoItemsList.getOrNull(currentSourceIndex)?.type ?: 0
        val nextList = albumDetail.videoItemsList
                .filterIndexed { index, item -> item.type == currentType && index > currentSourceIndex }
        val nextItem = nextList.firstOrNull()
        if (nextItem != null) {
            next = albumDetail.videoItemsList.indexOf(nextItem)
        }

        Logger.debug("currentAlbumSourceIndex is $currentAlbumSourceIndex")
        Logger.debug("next is $next")
        if (currentAlbumSourceIndex != next) {
            selectSourceIndex(findIndexOfType(currentType, next), 0)
        }
    }

    override fun replay() {
        // Rebuilds the URL for the last loaded episode at the current position without cache.
        // Before any playback started it does nothing.
        retryCallback?.invoke(false, view.getCurrentPosition())
    }

    /**
     * Error buffering durations keyed by error time, filled by reportPlayError and summed in
     * reportPlayEnd.
     */
    private val errorDurations = mutableMapOf<Long, Long>()
    private val pendingDurations = mutableMapOf<Long, Long>()
    /**
     * Durations keyed by progress time, filled by updatePlayProgress and summed in reportPlayEnd.
     */
    private val bufferDurations = mutableMapOf<Long, Long>()
    private val unusedDurations = mutableMapOf<Long, Long>()
    /**
     * Pairs of proxy address and retry type from retryPlay. Duplicates are removed before they are
     * appended to the exit report.
     */
    private val retryLogs = mutableListOf<Pair<String, Int>>()

    /**
     * Loads stored play info and selects the item whose id matches its albumSourceId, resuming at
     * its stored position. With no match, or a null result, the index is -1 and findIndexOfType
     * falls back to the first type 0 item. On error it starts that item at 0.
     */
    override fun resumeFromHistory() {
        if (!::albumDetail.isInitialized) {
            return
        }
        val disposable = model.loadPlayInfo(Album.fromIds(albumDetail.albumId, albumDetail.channelId, albumDetail.columnId))
                .compose(RxHelper.defaultTransformer())
                .doOnSubscribe { view.showLoading2(true, context.getText(R.string.loading_2)) }
                .subscribe({
                    view.showLoading2(false)
                    val position = albumDetail.videoItemsList.indexOfFirst { e -> it != null && e.id == it.albumSourceId }
                    selectSourceIndex(findIndexOfType(0, position), it?.currentPosition ?: 0)
                }, {
                    selectSourceIndex(findIndexOfType(0, 0), 0)
                })
        getDisposables().add(disposable)
    }

    /**
     * Keeps index when the item there has the wanted type. Otherwise it returns the first index of
     * that type, or -1 if there is none, which selectSourceIndex wraps to the last item.
     */
    private fun findIndexOfType(type: Int, index: Int): Int {
        val playItem = albumDetail.videoItemsList.getOrNull(index)
        if (playItem?.type == type) {
            return index
        }
        return albumDetail.videoItemsList.indexOfFirst { it.type == type }
    }

    /**
     * Builds the exit report from the history and duration maps, then clears them. Its fields are:
     * exit type, album, episode, position, time from the first START_LOADING to the first STARTED,
     * time since that start, entry count, summed duration and proxy. With {5000:300} in buffer and
     * {9000:1200} in error, the count is 2, the sum is 1500 and the detail is
     * "5000|300;9000|1200;". An exception skips the clearing.
     */
    @SuppressLint("CheckResult")
    override fun reportPlayEnd() {
        try {
            Logger.debug("reporterPlayEnd")
            if (!::albumDetail.isInitialized) {
                return
            }
            Logger.dump(mtrackHistory)
            val now = System.currentTimeMillis()
            val startPlay = mtrackHistory.firstOrNull { element -> element.what == Track.MEDIA_STARTED }?._when
                    ?: now
            val startLoadingTime = mtrackHistory.firstOrNull { element -> element.what == Track.MEDIA_START_LOADING }?._when
                    ?: startPlay
            Logger.debug("startLoadingTime = " + startLoadingTime)
            var bufferDuration = 0L
            var bufferNum = bufferDurations.size + errorDurations.size
            var detailBuilder = StringBuffer()
            bufferDurations.forEach { e ->
                detailBuilder.append(e.key.toString() + "|" + e.value.toString() + ";")
                bufferDuration += e.value
            }
            errorDurations.forEach { e ->
                detailBuilder.append(e.key.toString() + "|" + e.value.toString() + ";")
                bufferDuration += e.value
            }
            var currentIndex = currentSourceIndex
            if (currentIndex < 0) {
                currentIndex = 0
            }
            val report = VodReporter.typeExit.toString() + "|" +
                    albumDetail.albumId + "|" +
                    albumDetail.videoItemsList[currentIndex].id + "|" +
                    (view.getCurrentPosition()) + "|" +
                    (startPlay - startLoadingTime) + "|" +
                    (now - startPlay) + "|" + // Total play duration
                    bufferNum + "|" +
                    bufferDuration + "|" +
                    ProxyStatsManager.proxyAddress + "|"
            Logger.debug(report)
            Logger.debug(detailBuilder.toString())
            if (TimeFormatter.parse("2019.08.01", "yyyy.MM.dd") < now) {
                ReporterManager.reportWithType1(context.applicationContext, report, detailBuilder.toString() + retryLogs.distinct().joinToString("|", transform = { "${it.first}:${it.second}" }))
            }
            mtrackHistory.clear()
            bufferDurations.clear()
            errorDurations.clear()
            retryLogs.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun attachPlayer(listener: TrackListener) {
        trackListener = listener
    }

    override fun updateSettings(episodesSet: List<List<Episode>>) {
        episodeSets = episodesSet
    }

    /**
     * Records MEDIA_INIT so the next reportInit measures from the switch. An item not in the list
     * gives -1, which selectSourceIndex wraps to the last item.
     */
    override fun switchPlay(item: Episode) {
        Logger.debug("switchPlay ${item.displayName}")
        addTrack(System.currentTimeMillis(), Track.MEDIA_INIT)
        selectSourceIndex(albumDetail.videoItemsList.indexOf(item), 0)
    }

    /**
     * An extra of exactly [String, Long] can override the retry type: "buffer", "seek" or
     * "prepare" pick their timeout type, and anything else keeps retry. ["seek", 42L] gives the
     * seek timeout type with 42. The session event is sent twice, with throwable true and then
     * false. The retry is logged, then the URL is rebuilt with cache at the current position.
     */
    override fun retryPlay(retry: PlayRetryType, extra: Array<out Any?>?, extend: String) {

        Logger.debug("extra is $extra")
        var strExtra = ""
        var curr = 0L
        if (extra != null && extra.size == 2 && extra[0] is String && extra[1] is Long) {
            strExtra = extra[0] as String
            curr = extra[1] as Long
        }
        val retryType: PlayRetryType = when (strExtra) {
            "buffer" -> PlayRetryType.MediaBufferTimeOutRetry
            "seek" -> PlayRetryType.MediaSeekTimeOutRetry
            "prepare" -> PlayRetryType.MediaPrepareTimeOutRetry
            else -> retry
        }
        reportEvent(VodReporter.typeSession, "${System.currentTimeMillis()}|${ProxyStatsManager.proxyAddress}|${retryType.type}|$curr", extend, true, false)
        reportEvent(VodReporter.typeSession, "${System.currentTimeMillis()}|${ProxyStatsManager.proxyAddress}|${retryType.type}|$curr", extend, false, false)
        retryLogs.add(Pair(ProxyStatsManager.proxyAddress, retryType.type))
        retryCallback?.invoke(true, view.getCurrentPosition())
    }

    override fun updatePlayProgress(position: Long, whenTime: Long, duration: Long) {
        if (!::albumDetail.isInitialized) {
            return
        }
        var index = currentSourceIndex
        if (index < 0) {
            index = 0
        }
        // Reports progress for the current item, clamping -1 to the first item. Nothing happens
        // before playEpisode.
        VodReporter.reportPlay(context, albumDetail.albumId, albumDetail.videoItemsList[index].id, position, duration, whenTime)
        // Progress durations are stored by time and summed as buffer time in reportPlayEnd.
        bufferDurations[whenTime] = duration
    }

    override val playingAlbum: Album2?
        get() = if (::albumDetail.isInitialized) albumDetail else null

    override val currentEpisode: Episode?
        get() {
            // Clamps -1 to 0, so between playEpisode and the first selection this returns the
            // first item, not null.
            var currentIndex = currentSourceIndex
            if (currentIndex < 0) {
                currentIndex = 0
            }
            return playingAlbum?.videoItemsList?.getOrNull(currentIndex)
        }

    /**
     * Cancels the loads and the probe, clears the error and buffer maps and drops posted probe
     * results. mtrackHistory and retryLogs are left for reportPlayEnd to clear.
     */
    override fun onRelease() {
        super.onRelease()
        sourceSubscription?.dispose()
        episodeSubscription?.dispose()
        sourceCall?.cancel()
        errorDurations.clear()
        pendingDurations.clear()
        bufferDurations.clear()
        unusedDurations.clear()
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Also clears the probe diagnostic shown through showCheckResult.
     */
    override fun onPlayerCompletion(mediaPlayer: IMediaPlayer) = Unit

    override fun onPlayerPrepared(mediaPlayer: IMediaPlayer) {
        // A prepared player restarts the probe count and clears any probe text shown through
        // showCheckResult.
        playCount = 0
        view.showCheckResult("")
    }
}
