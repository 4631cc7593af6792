/*
 * Plays an album's episodes in an SvcVideoView and draws the loading, error, subtitle and
 * controller overlays around it. The video view's prepared, completion, info, error, seek and
 * buffering callbacks are forwarded to the AlbumPlayPresenter. The presenter drives the screen
 * back through the PlayerStateView and VodPlayer methods, such as setVideoUri, showError,
 * showLoading2 and saveTrackFile. The setting, subtitle-adjustment and controller windows call in
 * through the Target methods. Mutable fields such as isLoading, isSeeking, isFullScreen, hasError,
 * isCompleted, position, videoDuration and startTime are shared by toggleController, the lifecycle
 * callbacks and the nested listener classes. initView wires everything up, and onDestroyView and
 * onDestroy undo its registrations and dispose its subscriptions.
 */
package com.callara.vod.ui.fragment

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.callara.vod.VodAppState
import com.callara.vod.base.BaseFragment
import com.callara.vod.contract.PlayerStateView
import com.callara.vod.contract.VodPlayView
import com.callara.vod.entity.Track
import com.callara.vod.entity.setting.AbstractCategory
import com.callara.vod.entity.setting.AbstractItem
import com.callara.vod.entity.setting.SettingCategory
import com.callara.vod.player.PlayerTrackInfo
import com.callara.vod.player.ProxyStatsManager
import com.callara.vod.player.XyzVideoView
import com.callara.vod.player.xyz.VodPlayer
import com.callara.vod.presenter.AlbumPlayPresenter
import com.callara.vod.repository.SubtitlePresenter
import com.callara.vod.store.DeviceInfo
import com.callara.vod.ui.holder.RouteInstanceFactory
import com.callara.vod.ui.widget.AbstractSettingWindow
import com.callara.vod.ui.widget.AlbumPlayerControllerWindow
import com.callara.vod.ui.widget.ErrorView
import com.callara.vod.ui.widget.SubtitleAdjustmentWindow
import com.callara.vod.view.SettableTextView
import com.callara.vod.view.SvcVideoView
import com.callara.vod.view.subtitle.SubRipTextView
import com.callara.vodlib.R
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.reporter.manager.ReporterManager
import com.xyz.base.tvwidget.focusable.FocusableItemContainer
import com.xyz.base.utils.Logger
import com.xyz.base.utils.cache.CacheManager
import com.xyz.module.helper.support.InspectionHelper
import com.xyz.module.helper.support.NetworkTestPrompt
import com.xyz.module.support.HdmiHelper
import com.xyz.module.support.backdoor.BackdoorWindow
import com.xyz.module.support.dialog.MessageDialog
import com.xyz.module.support.toast.ToastHelper
import com.xyz.module.vod.album.Album2
import com.xyz.module.vod.album.SubtitleAdjustment
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import java.io.File
import java.util.Locale
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.misc.ITrackInfo

class AlbumPlayerFragment : BaseFragment<VodPlayView>(R.layout.fragment_android_media_player), PlayerStateView,
        VodPlayer,
        AbstractSettingWindow.Target, AlbumPlayerControllerWindow.ControllerTarget {

    /**
     * Built on first use from the route path held in VodAppState, with this fragment as its
     * target; the activity!! means the first access must happen while the fragment is attached.
     */
    private val settingWindow: AbstractSettingWindow by lazy { RouteInstanceFactory.createSettingWindow(VodAppState.settingWindowPath, activity!!, this) }

    private val subTitleWindow: SubtitleAdjustmentWindow by lazy { SubtitleAdjustmentWindow(activity!!, this) }

    private val controllerWindow: AlbumPlayerControllerWindow by lazy { AlbumPlayerControllerWindow(activity!!, this) }

    /**
     * Kept so seekTo2 can push synthetic buffering events through the same handler that the video
     * view uses for real info events.
     */
    private var infoListener: IMediaPlayer.OnInfoListener? = null

    /**
     * Listens for the close-system-dialogs broadcast. The recent-apps reason is only logged. The
     * home-key reason stops VOD reporting and saves history.
     */
    private val innerReceiver = object : BroadcastReceiver() {
        private val SYSTEM_REASON: String = "reason"
        private val SYSTEM_RECENT_APPS: String = "recentapps"
        private val SYSTEM_HOME_KEY: String = "homekey"

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
                val reason: String? = intent.getStringExtra(SYSTEM_REASON)
                if (reason == SYSTEM_RECENT_APPS) {
                    Logger.info("home long key down...")
                } else if (reason == SYSTEM_HOME_KEY) {
                    Logger.info("home key down....")
                    ReporterManager.let {
                        it.stopHeartBeat(ReporterManager.AppType.VOD)
                        // Uses the same album|episode key that the prepared callback passed to
                        // startChannelRequest, so the matching request is stopped.
                        it.stopChannelRequest(ReporterManager.AppType.VOD, buildPlaybackKey())
                    }
                    // getCurrentPosition returns 0 after completion, so a finished episode is not
                    // saved again here.
                    if (getCurrentPosition() > 0) {
                        getPresenter().savePlayHistory()
                    }
                }
            }
        }
    }

    /**
     * When HdmiHelper reports false, the hosting activity is finished. HdmiReleaser goes into
     * compositeDisposable, so onDestroy swaps the listener for an empty one.
     */
    private fun observeHdmi() {
        HdmiHelper.setStateListener {
            if (!it) {
                activity?.finish()
            }
        }
        val releaser = HdmiReleaser()
        compositeDisposable.add(releaser)
    }

    /**
     * Shows a dialog that cannot be cancelled and that combines a prompt with the device summary.
     * Confirm dismisses it and opens the inspection screen; cancel only dismisses it. The
     * context!! calls require an attached fragment.
     */
    fun showTvTesterDialog() {
        val builder = MessageDialog.create(context)
        builder.setTitle(context!!.getString(R.string.prompt))
        builder.setCancelable(false)
        builder.setMessage(
                "${context!!.getString(R.string.jump_to_tv_tester)}\n ${DeviceInfo.deviceSummary(context!!)}"
        )
        builder.addButton(object : MessageDialog.ButtonSpec<Button>() {
            override fun getLabel(context: Context?): String = context?.getString(R.string.tips_confirm) ?: ""
            override fun onClick(dialog: MessageDialog?, view: View?, button: MessageDialog.ButtonSpec<*>?) {
                dialog?.dismiss()
                InspectionHelper.openInspection(this@AlbumPlayerFragment.context!!)
            }
        })
        builder.addButton(object : MessageDialog.ButtonSpec<Button>() {
            override fun getLabel(context: Context?): String = context?.getString(R.string.tips_cancel) ?: ""
            override fun onClick(dialog: MessageDialog?, view: View?, button: MessageDialog.ButtonSpec<*>?) {
                dialog?.dismiss()
            }
        })
        val testerDialog = builder.build()
        testerDialog.show()
    }

    /**
     * onConfirm runs only from the confirm button, after the dialog is dismissed; cancelling the
     * dialog skips it.
     */
    fun showDolbyPrompt(onConfirm: () -> Unit) {
        val builder = MessageDialog.create(context)
        builder.setTitleRes(R.string.prompt)
        builder.setMessage(getString(R.string.dolby_need_support_by_your_speaker))
        builder.addButton(ConfirmButtonAction(onConfirm))
        builder.setCancelable(true)
        builder.build().show()
    }

    /**
     * Switches the overlays between full-screen and windowed layouts. It is also called once from
     * initView with false, before any playback.
     */
    override fun setFullScreenMode(fullScreen: Boolean) {
        isFullScreen = fullScreen
        loadingText?.visibility = if (fullScreen) View.VISIBLE else View.GONE
        // In full screen, every D-pad direction of the retry container points back at itself, so
        // focus cannot leave the retry button; 0 clears those links in windowed mode.
        retryContainer?.nextFocusLeftId = if (fullScreen) retryContainer?.id ?: View.NO_ID else 0
        retryContainer?.nextFocusRightId = if (fullScreen) retryContainer?.id ?: View.NO_ID else 0
        retryContainer?.nextFocusUpId = if (fullScreen) retryContainer?.id ?: View.NO_ID else 0
        retryContainer?.nextFocusDownId = if (fullScreen) retryContainer?.id ?: View.NO_ID else 0
        errorText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(if (fullScreen) R.dimen.px42 else R.dimen.px36).toFloat())
        // Scales the size captured in initView rather than the current size. For example, an
        // original 40px becomes 20px windowed and 40px again in full screen, so repeated toggles
        // never compound the halving.
        val textSize = (subtitleView?.tag as Map<String, *>)["textSize"] as Float
        val scale = if (fullScreen) 1f else 0.5f
        subtitleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * scale)
        // While an error is shown the controller is left alone. Otherwise full screen shows the
        // controller only when not loading, and windowed mode always shows the simple state panel.
        if (!hasError) {
            if (fullScreen) {
                toggleController(!isLoading)
            } else {
                toggleController(true)
            }
        }
    }

    override fun showCheckResult(string: String) {
        val checkResult = view?.findViewById<AppCompatTextView>(R.id.tv_check_result)
        if (checkResult != null) {
            // The result is visible only when it has text and playback is stopped; a blank string
            // or running playback hides it.
            if (!string.isBlank() && !isPlaying()) {
                checkResult.visibility = View.VISIBLE
                checkResult.text = string
            } else {
                checkResult.visibility = View.GONE
            }
        }
    }

    override fun setCurrentTrack(subTitleTrack: PlayerTrackInfo) {
        videoView?.selectTrack(subTitleTrack)
        // Casts extraData to Album2.Subtitle, so the track passed in must carry that type.
        getPresenter().updateEpisodeInfo(subTitleTrack.extraData as Album2.Subtitle)
    }

    override fun setDecoder(player: Int) {
        videoView?.player = player
        // replay makes the presenter restart the current source on the newly chosen decoder.
        getPresenter().replay()
    }

    override fun getScaleMode(): Int {
        return videoView?.scaleMode ?: 1
    }

    /**
     * The index is handed to getTrackByType, so callers pass a track type such as
     * ITrackInfo.MEDIA_TRACK_TYPE_AUDIO, not a list position.
     */
    override fun getTrackAt(index: Int): PlayerTrackInfo? {
        return videoView?.getTrackByType(index)
    }

    override fun getSpeedMode(): Int {
        Logger.debug("mSvvPlayer?.speedMode  is " + videoView?.speedMode)
        return videoView?.speedMode ?: 3
    }

    override fun getEpisodesList(index: Int): Flowable<List<Album2.Episode>> {
        return getPresenter().getEpisodesList(index)
    }

    override fun setRatioMode(mode: Int) {
        videoView?.ratioMode = mode
    }

    override fun setScaleMode(mode: Int) {
        videoView?.scaleMode = mode
    }

    override fun setSpeedMode(mode: Int) {
        // Any exception from the speed setter is printed and swallowed, so it never reaches the
        // caller.
        try {
            videoView?.speedMode = mode
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getTrackInfo(): List<PlayerTrackInfo> = videoView?.getTrackInfo() ?: emptyList()

    /**
     * Ignored while loading. After the last completion it calls playNext instead of restarting.
     * Otherwise it pauses or resumes and re-arms the controller. Always returns true, so the key
     * counts as handled.
     */
    override fun togglePlay(): Boolean {
        if (!isLoading) {
            if (isCompleted) {
                getPresenter().playNext()
            } else if (videoView?.isPlaying() == true) {
                videoView?.pausePlayback()
                toggleController(true)
            } else {
                videoView?.startPlayback()
                toggleController(true)
            }
        }
        return true
    }

    override fun seekTo(position: Int) {
        videoView?.seekTo(position)
    }

    /**
     * Does not seek. It feeds a BUFFERING_START and, delay ms later, a BUFFERING_END into
     * VideoInfoListener, so the buffering overlay, the network prompt count and the buffer
     * statistics all see a stall of that length. The end event re-reads the player and is dropped
     * if the player is gone by then.
     */
    override fun seekTo2(delay: Long) {
        if (infoListener != null && videoView?.mediaPlayer != null) {
            infoListener?.onInfo(videoView?.mediaPlayer!!, IMediaPlayer.MEDIA_INFO_BUFFERING_START, 0)
            videoView!!.handler.postDelayed(Runnable {
                val player = videoView?.mediaPlayer
                if (player != null) {
                    infoListener?.onInfo(player, IMediaPlayer.MEDIA_INFO_BUFFERING_END, 0)
                }
            }, delay)
        }
    }

    /**
     * Reports 0 once the episode has completed. Otherwise it returns the last position stored by
     * ProgressUpdater, the completion handler or setVideoUri.
     */
    override fun getCurrentPosition(): Int = if (isCompleted) 0 else position

    override fun getDuration(): Int = videoDuration

    override fun getPlayLine(): Int = getPlayRoute()

    /**
     * Returns the bias captured in initView, so adjustments made through processSubtitleAdjustment
     * are not included.
     */
    override fun getOriginalSubtitlePosition(): Float {
        return (subtitleView?.tag as Map<String, Any>)["verticalBias"] as Float
    }

    /**
     * Starts a new source from scratch and marks it new, so onStart will clear startTime.
     */
    override fun setVideoUri(videoSource: Album2.Source, url: String, startPosition: Int) {
        isNewSource = true
        // A content type containing "youtube" forces tmpPlayer to 1; any other source clears the
        // override so the view's own player choice applies.
        if (videoSource.contentType.contains("youtube")) {
            videoView?.tmpPlayer = 1
        } else {
            videoView?.tmpPlayer = null
        }
        // The old stream is stopped before the Dolby indexes and the new URL are applied.
        videoView?.stopPlayback()
        videoView?.setDolbyAudioTrack(videoSource.dolbyIndexes)
        videoView?.play(url, startPosition)
        // Resets the playback flags and the progress UI, so leftovers from the previous source
        // cannot leak into the new one.
        startTime = System.currentTimeMillis()
        position = startPosition
        hasError = false
        isCompleted = false
        resetUi()
        ProxyStatsManager.let {
            it.onPrepareStart()
            // When the proxy monitor asks for a replay, success retries with MediaTimeOutRetry and
            // its extra, and failure falls back to a plain replay. Either way startTime is cleared
            // so no stale buffer interval is reported.
            it.setReplayListener { success, extra ->
                if (success) {
                    getPresenter().retryPlay(VodPlayView.PlayRetryType.MediaTimeOutRetry, extra)
                } else {
                    getPresenter().replay()
                }
                resetStartTime()
            }
            it.startMonitor(requireContext().applicationContext)
        }
    }

    override fun getDecoder(): Int = videoView?.player ?: -1

    /**
     * Stores the route in the "vod" cache, where getPlayRoute reads it, and then sets the proxy.
     * Only route 1 disables it; 2 and any other value enable it.
     */
    override fun setPlayLine(route: Int) {
        Logger.debug("line $route")
        savePlayRoute(route)
        when (route) {
            1 -> ProxyStatsManager.setProxyEnabled(false)
            2 -> ProxyStatsManager.setProxyEnabled(true)
            else -> ProxyStatsManager.setProxyEnabled(true)
        }
    }

    override fun isPlaying(): Boolean = videoView?.isPlaying() == true

    override fun getSubtitleText(time: Long): CharSequence {
        // The time is multiplied by 1000 before the lookup, so 12 becomes 12000; with no subtitle
        // view the text is empty.
        return (subtitleView?.getSectionText(time * 1000) ?: "")
    }

    /**
     * The first step records the seek bar's progress and shows the controller. Direction 0 moves
     * back 1% of the bar's max per call, and direction 1 moves forward. For example, with max
     * 600000 and start 120000, three forward steps give an offset of about 0.03 and a preview near
     * 138000. Other directions only refresh the preview.
     */
    override fun seekStep(direction: Int): Boolean {
        if (!isSeeking) {
            isSeeking = true
            seekStartProgress = seekBar?.progress ?: 0
            toggleController(true)
        }
        if (direction == 0) {
            seekOffset -= 0.01f
        } else if (direction == 1) {
            seekOffset += 0.01f
        }
        updateSeekPreview()
        return true
    }

    /**
     * Commits the previewed progress as the real seek, then ends seek mode and clears the offset.
     */
    override fun fastSeek(): Boolean {
        isSeeking = false
        seekOffset = 0f
        videoView?.seekTo(seekBar?.progress ?: 0)
        toggleController(true)
        return true
    }

    override fun getRatioMode(): Int = videoView?.ratioMode ?: 0

    /**
     * Runs the VodPlayer default, then clears startTime so a buffering interval that began on the
     * old episode is not reported on the new one.
     */
    override fun playPreviousEpisode(): Boolean {
        super<VodPlayer>.playPreviousEpisode()
        resetStartTime()
        return true
    }

    override fun playNextEpisode(): Boolean {
        super<VodPlayer>.playNextEpisode()
        resetStartTime()
        return true
    }

    /**
     * view!! means this may only be read while the fragment has a view.
     */
    override val anchor: View
        get() = view!!

    /**
     * True only when a video view exists and reports that the audio track can be switched.
     */
    override fun canSwitchAudioTrack(): Boolean {
        return videoView?.canSwitchAudioTrack == true
    }

    override fun cycleSpeed(): Boolean {
        // Passes 4 as the track type to switchTrack; its toast then uses the subtitle-switch
        // label.
        return switchTrack(4)
    }

    override fun showEpisodes(): Boolean {
        // Passes 2 as the track type to switchTrack; its toast then uses the audio-switch label.
        return switchTrack(2)
    }

    /**
     * The listener also gets the audio track list and the selection from the prepared callback,
     * and onHidden when the last episode completes.
     */
    fun setSubtitleListener(listener: VodPlayer.TrackListener) {
        subtitleListener = listener
        // Before the view exists createPresenter hands the listener to the view's presenter.
        if (view != null) getPresenter().attachPlayer(listener)
    }

    override fun getSettingItem(category: AbstractCategory): Flowable<List<AbstractItem>> {
        return getPresenter().getSettingItem(category)
    }

    override fun processSetting(settingItem: AbstractItem, callback: (() -> Unit)?) {
        getPresenter().processSetting(settingItem, callback)
    }

    /**
     * Only the SUBTITLE_TRACK category swaps the setting window for the subtitle-adjustment
     * window; other categories are ignored.
     */
    override fun processCategorySetting(setting: AbstractItem) {
        if (setting.cat == AbstractCategory.SUBTITLE_TRACK) {
            settingWindow.dismiss()
            subTitleWindow.showAndDismissDelayed()
        }
    }

    override fun processCategorySetting(settingCategory: SettingCategory) {
        if (settingCategory.cat == AbstractCategory.SUBTITLE_TRACK) {
            settingWindow.dismiss()
            subTitleWindow.showAndDismissDelayed()
        }
    }

    /**
     * timeOffset is multiplied by 1000 before it reaches the subtitle view. The new bias is always
     * the original one plus the offset, for example 0.9 + (-0.1) = 0.8, so repeated adjustments
     * replace each other instead of adding up.
     */
    override fun processSubtitleAdjustment(subtitleAdjustment: SubtitleAdjustment) {
        getPresenter().bindPlayInfo(subtitleAdjustment)
        subtitleView?.setOffset(subtitleAdjustment.timeOffset * 1000)
        subtitleView?.let {
            val layoutParams = subtitleView?.layoutParams as ConstraintLayout.LayoutParams
            val tag = subtitleView?.tag as MutableMap<String, Any>
            // The offset is kept in the shared tag map next to the original bias and size.
            tag["verticalBiasOffset"] = subtitleAdjustment.positionOffset
            it.layoutParams = layoutParams.apply {
                verticalBias = (tag["verticalBias"] as Float) + subtitleAdjustment.positionOffset
            }
        }
    }

    /**
     * Opening works only while the presenter reports full screen, and the controller is hidden so
     * the two do not overlap. Closing is always a delayed dismiss.
     */
    override fun toggleMenu(visible: Boolean): Boolean {
        if (visible) {
            if (getPresenter().isFullScreen) {
                settingWindow.showAndDismissDelayed()
                toggleController(false)
            }
        } else {
            settingWindow.dismissDelayedly()
        }
        return true
    }

    override fun isMenuShowing(): Boolean = settingWindow.isShowing

    /**
     * playingAlbum!! means this throws if it is read before an album is playing.
     */
    override val album: Album2
        get() = getPresenter().playingAlbum!!

    override fun getTitle(): CharSequence = getPresenter().playTitle

    override fun setEpisode(albumSource: Album2.Episode) {
        titleView?.text = albumSource.displayName
    }

    override fun switchPlay(item: Album2.Episode) {
        getPresenter().switchPlay(item)
    }

    /**
     * Proxy statistics are reset so that counts from the previous album are not mixed in.
     */
    override fun setAlbum(albumDetail: Album2) {
        getPresenter().playEpisode(albumDetail)
        ProxyStatsManager.reset()
    }

    /**
     * Flips the controller based on whether rl_controller is currently shown; nothing happens
     * while the setting menu is open. In windowed mode the controller is always gone, so this
     * shows the simple state panel.
     */
    override fun showInfo(): Boolean {
        if (!isMenuShowing()) {
            val root = view!!.findViewById<FrameLayout>(
                    R.id.rl_controller
            )
            toggleController(!root.isShown)
        }
        return true
    }

    /**
     * pause, start and stop act only when the view exists; onPause and onResume tie playback to
     * the fragment's lifecycle in the same way.
     */
    override fun pause() {
        videoView?.let {
            it.pausePlayback()
        }
        Logger.trace()
    }

    override fun start() {
        videoView?.startPlayback()
    }

    override fun onPause() {
        super.onPause()
        videoView?.let {
            it.pausePlayback()
        }
    }

    override fun onResume() {
        super.onResume()
        videoView?.let {
            it.startPlayback()
        }
    }

    override fun stop() {
        videoView?.let {
            it.stopPlayback()
        }
    }

    /**
     * If setSubtitleListener ran before the presenter existed, its listener is attached here.
     */
    override fun createPresenter(): VodPlayView {
        val presenter = AlbumPlayPresenter(
                context!!,
                this,
                SubtitlePresenter(context!!)
        )
        subtitleListener?.let { presenter.attachPlayer(it) }
        return presenter
    }

    override fun setEpisodes(episodesSet: List<List<Album2.Episode>>) {
        getPresenter().updateSettings(episodesSet)
    }

    override fun getSettingCategory(): List<AbstractCategory> = getPresenter().getCategories()

    /**
     * Passing the adjustment to the subtitle window first keeps its controls in step. A null file
     * hides the subtitles, and a non-null file requires a non-null adjustment for its format.
     */
    override fun saveTrackFile(file: File?, adjustment: SubtitleAdjustment?) {
        Logger.warn("showSubtitle >>> $file, $adjustment")
        subTitleWindow.reset(adjustment)
        if (file == null) {
            subtitleView?.visibility = View.GONE
        } else {
            subtitleView?.visibility = View.VISIBLE
            subtitleView?.setSrtFile(file, adjustment!!.format)
        }
    }

    /**
     * Clears isNewSource so onStart will not reset startTime, then has the presenter play the
     * first trailer and resets the overlays.
     */
    override fun restart() {
        isNewSource = false
        getPresenter().playFirstTrailer()
        resetUi()
    }

    @SuppressLint("CheckResult")
    fun requestRefresh() {
        // Only reports play end; it refreshes nothing on screen.
        getPresenter().reportPlayEnd()
    }

    /**
     * Like restart, but the presenter resumes from the saved history position.
     */
    override fun resume() {
        isNewSource = false
        getPresenter().resumeFromHistory()
        resetUi()
    }

    /**
     * Clears any error, shows loading and zeroes the bars. The loading text gets a counter that
     * grows on every reset, so the third reset shows the loading string followed by "-3".
     */
    private fun resetUi() {
        hideError()
        Logger.debug("resetUI")
        showLoading2(true, "${getText(R.string.loading_3)}-${++loadingCount}")
        toggleController(false)
        updateProgressBars(0, 0, 0)
    }

    /**
     * Formats the key as "albumId|episodeId", for example "42|7"; a missing album or episode
     * appears as "null" through the Kotlin string template.
     */
    fun buildPlaybackKey(): String = "${getPresenter().playingAlbum?.albumId}|${getPresenter().currentEpisode?.id}"

    override fun onKeyEvent(keyEvent: KeyEvent): Boolean {
        Logger.debug("keycode is ${keyEvent.keyCode}")
        // Only the key-down of KEYCODE_O opens the controller window; every other key goes to the
        // base class.
        if (keyEvent.keyCode == KeyEvent.KEYCODE_O && keyEvent.action == KeyEvent.ACTION_DOWN) {
            controllerWindow.showAndDismissDelayed()
            return true
        }
        return super.onKeyEvent(keyEvent)
    }

    override fun onDelayedTask() {
        getPresenter().reportInit(System.currentTimeMillis(), Track.MEDIA_START_LOADING)
    }

    override fun onViewDestroyed() = Unit

    /**
     * Setting hasError stops setFullScreenMode from bringing the controller back. The retry button
     * is shown only when a retry callback exists, and it takes focus only in full screen. A click
     * runs the retry first and then hides the error.
     */
    override fun showError(error: Throwable, retry: (() -> Unit)?) {
        Thread.dumpStack()
        hasError = true
        showLoading2(false)
        toggleController(false)
        errorContainer?.visibility = View.VISIBLE
        errorText?.visibility = View.VISIBLE
        errorText?.text = error.message
        if (retry == null) {
            retryContainer?.visibility = View.GONE
        } else {
            retryContainer?.visibility = View.VISIBLE
            retryText?.setText(getString(R.string.tips_retry))
            if (isFullScreen) {
                retryContainer?.requestFocus()
                retryContainer?.requestLayout()
            }
            retryContainer?.setOnClickListener {
                retry.invoke()
                hideError()
            }
        }
    }

    /**
     * isLoading set here blocks togglePlay and hides the play-state icon. A null text keeps the
     * previous loading text, and the text itself is visible only in full screen.
     */
    override fun showLoading2(show: Boolean, text: CharSequence?) {
        isLoading = show
        if (show) {
            loadingContainer?.visibility = View.VISIBLE
            loadingText?.visibility = if (isFullScreen) View.VISIBLE else View.GONE
            loadingText?.text = text ?: loadingText?.text
        } else {
            loadingContainer?.visibility = View.GONE
        }
    }

    /**
     * The end report is optional. History is saved only when both duration and position are
     * positive, so nothing is saved before the first prepare.
     */
    override fun setKeepHistory(isReportEnd: Boolean) {
        Logger.debug("isReportEnd is $isReportEnd")
        if (isReportEnd) {
            requestRefresh()
        }
        if (videoDuration > 0 && position > 0) {
            getPresenter().savePlayHistory()
        }
    }

    /**
     * Wall-clock ms when the current buffering began. 0 means no interval is pending, and
     * VideoInfoListener then skips the duration report.
     */
    private var startTime = 0L
    private fun resetStartTime() {
        startTime = 0L
    }

    private var isBuffering = false

    /**
     * While true, ProgressUpdater leaves the bars alone, the auto-hide keeps the controller
     * visible, and runOnSeekDone defers its action.
     */
    private var isSeeking = false
    private var isFullScreen = false
    private var hasError = false
    private var isCompleted = false
    /**
     * Fraction of the seek bar's max added to seekStartProgress by seekStep; 0.01 per step.
     */
    private var seekOffset = 0f
    private var seekStartProgress = 0

    /**
     * The heartbeat timer is reset before it restarts. startTime is cleared only for a source
     * started by setVideoUri.
     */
    override fun onStart() {
        super.onStart()
        ReporterManager.resetHBTime()
        ReporterManager.startHeartBeat(ReporterManager.AppType.VOD)
        if (isNewSource) {
            resetStartTime()
        }
    }

    /**
     * Reports the end and saves history before stop, while position still holds the last recorded
     * value.
     */
    override fun onStop() {
        super.onStop()
        setKeepHistory(true)
        stop()
    }

    /**
     * Removes the pending auto-hide runnable cached in the controller's tag; any failure in that
     * step is swallowed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        statsHelper?.dismissPrompt()
        val hideControllerRunnable = controllerView?.tag
        try {
            val runnable = hideControllerRunnable as Runnable?
            controllerView?.removeCallbacks(runnable)
        } catch (error: Throwable) {
        }
        ReporterManager.let {
            it.stopHeartBeat(ReporterManager.AppType.VOD)
            it.stopChannelRequest(ReporterManager.AppType.VOD, buildPlaybackKey())
        }
        // Pairs with the registerReceiver in initView.
        context?.unregisterReceiver(innerReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the switchTrack subscriptions and HdmiReleaser, which removes the HDMI
        // listener.
        compositeDisposable.dispose()
        ProxyStatsManager.release(requireContext().applicationContext)
    }

    /**
     * Must run before playback. The receiver, the subtitle tag map, the proxy route and the player
     * listeners set up here are all relied on by the other methods.
     */
    override fun initView(contentView: View) {
        val intentFilter = IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS")
        context?.registerReceiver(innerReceiver, intentFilter)

        subtitleView?.let {
            // Stores the subtitle view's original text size and vertical bias plus a zero offset.
            // setFullScreenMode, getOriginalSubtitlePosition and processSubtitleAdjustment always
            // work from these values.
            it.tag = mutableMapOf(
                    "textSize" to subtitleView?.textSize,
                    "verticalBias" to (subtitleView?.layoutParams as ConstraintLayout.LayoutParams).verticalBias,
                    "verticalBiasOffset" to 0f
            )
        }

        resetStartTime()
        // Applies the stored route, or 2 if none is stored, to the proxy before the first source
        // plays.
        setPlayLine(getPlayRoute())
        getPresenter().addTrack(System.currentTimeMillis(), Track.MEDIA_INIT)
        setFullScreenMode(false)
        statsHelper = NetworkTestPrompt(contentView)

        videoView?.let {
            it.setOnTrackSelectedListener(TrackSelectionListener(it, this))
            // The prepared callback starts channel reporting with the album|episode key, records
            // the duration and saves history.
            it.setOnPreparedListener { mp ->
                getPresenter().onPlayerPrepared(mp)

                BackdoorWindow.sendToCurrent("On prepared")

                ReporterManager.let { reporter ->
                    reporter.resetChTime()
                    reporter.startChannelRequest(ReporterManager.AppType.VOD, buildPlaybackKey())
                }
                videoDuration = mp.duration.toInt()

                getPresenter().savePlayHistory()
                // Builds host:port strings for the view's url and currentUrl, which go into the
                // start report. Uri.getPort gives -1 when the URL has no explicit port, and a URL
                // without a host fails the host!!.
                val connName = if (!TextUtils.isEmpty(videoView!!.url)) {
                    val backup = Uri.parse(videoView!!.url)
                    "${backup.host!!}:${backup.port}"
                } else {
                    ""
                }
                val playedName = if (!TextUtils.isEmpty(videoView!!.currentUrl)) {
                    val now = Uri.parse(videoView!!.currentUrl)
                    "${now.host!!}:${now.port}"
                } else {
                    ""
                }

                getPresenter().reportPlayStart(
                        System.currentTimeMillis(),
                        Track.MEDIA_STARTED,
                        "$connName|$playedName(${ProxyStatsManager.proxyAddress.replace(":", "")})|"
                )

                videoView?.getTrackByType(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO)?.let { track ->
                    updateDolbyIcon(track.isExternal())
                }

                // Zips the presenter's track list with the current audio track and passes only the
                // audio entries to the listener. If there is no current audio track, the second
                // stream completes empty and zip emits nothing.
                getPresenter().loadPlayerTracks().zipWith(
                        getTrackFlowable(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO),
                        BiFunction<List<PlayerTrackInfo>, PlayerTrackInfo, Pair<List<PlayerTrackInfo>, PlayerTrackInfo>> { list, track ->
                            list to track
                        }
                ).compose(
                        RxHelper.defaultTransformer()
                ).subscribe { pair ->
                    val tracks = pair.first
                    val track = pair.second
                    subtitleListener?.onTrackListChanged(tracks.filter { info ->
                        info.trackType == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO
                    })
                    subtitleListener?.onTrackSelected(track)
                }

                // Closes the prepare measurement, starts playback, then hides loading and shows
                // the controller so its play icon matches the playing state.
                ProxyStatsManager.onPrepareEnd()
                videoView?.startPlayback()
                showLoading2(false)
                toggleController(true)
            }
            // Pins position to the duration and fills the bars to 100% buffer before saving
            // history.
            it.setOnCompletionListener {
                getPresenter().onPlayerCompletion(it)

                BackdoorWindow.sendToCurrent("On completed")
                position = videoDuration
                updateProgressBars(position, videoDuration, 100)
                getPresenter().savePlayHistory()
                // With a next episode, the end is reported and the next one plays. Otherwise
                // isCompleted is set, so togglePlay calls playNext and getCurrentPosition returns
                // 0.
                if (getPresenter().hasNext()) {
                    requestRefresh()
                    getPresenter().playNext()
                } else {
                    isCompleted = true
                    toggleController(true)
                    subtitleListener?.onHidden()
                }
            }
            it.setOnInfoListener(VideoInfoListener(it, this).also { listener ->
                infoListener = listener
            })
            // Forwards the error to the presenter, hides loading and reports it with the proxy
            // address when the proxy is on.
            it.setOnErrorListener { mp, what, extra ->
                getPresenter().onPlayerError(mp, what, extra)

                BackdoorWindow.sendToCurrent("On error >>> $what, $extra")
                showLoading2(false)
                getPresenter().reportPlayError(
                        System.currentTimeMillis(),
                        Track.MEDIA_ERROR,
                        "$what|$extra|${if (ProxyStatsManager.isProxyEnabled) ProxyStatsManager.proxyAddress else ""}"
                )
                if (errorContainer != null) {
                    // Without a network connection, the no-network error is shown and no retry is
                    // attempted.
                    if (!DeviceInfo.isNetworkAvailable(errorContainer!!.context)) {
                        showError(ErrorView.NoNetworkConnectionException())
                        return@setOnErrorListener true
                    }
                }
                // Only these four what codes trigger a MediaErrorRetry; any other code is reported
                // and the loading overlay hidden, but no error view is shown. Returning true marks
                // the error as handled.
                if (what == -10000 || what == -1004 || what == 1 || what == 100) {
                    getPresenter().retryPlay(
                            VodPlayView.PlayRetryType.MediaErrorRetry,
                            null, "$what|$extra|${if (ProxyStatsManager.isProxyEnabled) ProxyStatsManager.proxyAddress else ""}"
                    )
                }
                true
            }

            // Calls onBufferingStalled after 10000 ms of buffering with no update.
            it.addBufferingNoUpdateListener(PlayingStateTimer(10000L, this))
            it.setOnSeekListener(SeekStateListener(this))
        }

        seekBar?.let {
            // Starts the once-a-second progress loop one second after setup.
            it.postDelayed(ProgressUpdater(it, this), 1000)
            it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Fires for programmatic progress changes too, so seekStep previews and
                // ProgressUpdater both refresh the time label.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    currentTimeView?.text = formatTime(progress.toLong())
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    isSeeking = true
                    toggleController(true)
                }

                // A touch drag seeks only on release; while dragging, isSeeking keeps
                // ProgressUpdater from moving the thumb.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    isSeeking = false
                    toggleController(true)
                    videoView?.seekTo(seekBar.progress)
                }
            })
        }

        observeHdmi()
    }

    private var isLoading = false

    private var videoDuration = 0

    private var position = 0

    private var subtitleListener: VodPlayer.TrackListener? = null

    private var statsHelper: NetworkTestPrompt? = null

    /**
     * Emits the current track of the given type if one exists, then completes. Any error becomes
     * an empty stream, so the zips that use it simply emit nothing.
     */
    private fun getTrackFlowable(type: Int): Flowable<PlayerTrackInfo> {
        return Flowable.create<PlayerTrackInfo>({ emitter ->
            val track = getTrackAt(type)
            if (track != null) {
                emitter.onNext(track)
            }
            emitter.onComplete()
        }, BackpressureStrategy.BUFFER).onErrorResumeNext(Flowable.empty())
    }

    private var isNewSource = false

    private fun savePlayRoute(route: Int) {
        CacheManager.getInstance("vod").put("playRoute", route)
    }

    private var loadingCount = 0

    /**
     * These getters look the view up again on each access from the current root, and return null
     * when there is no view.
     */
    private val seekBar: AppCompatSeekBar?
        get() = view?.findViewById(R.id.seekBar)

    private val titleView: TextView?
        get() = view?.findViewById(R.id.tv_title)

    private val videoView: SvcVideoView?
        get() = view?.findViewById(R.id.svv_player)

    private val progressBar: ProgressBar?
        get() = view?.findViewById(R.id.pb_play_progress)

    private val durationView: TextView?
        get() = view?.findViewById(R.id.tv_duration)

    private val currentTimeView: TextView?
        get() = view?.findViewById(R.id.tv_current_time)

    private val loadingContainer: LinearLayout?
        get() = view?.findViewById(R.id.ll_loading)

    private val retryContainer: FocusableItemContainer?
        get() = view?.findViewById(R.id.fic_retry)

    private val retryText: SettableTextView?
        get() = view?.findViewById(R.id.stv_txt)

    private val errorText: AppCompatTextView?
        get() = view?.findViewById(R.id.iv_err)

    private val loadingText: AppCompatTextView?
        get() = view?.findViewById(R.id.tv_loading_text)

    private val controllerView: ViewGroup?
        get() = view?.findViewById(R.id.rl_controller)

    private val errorContainer: LinearLayout?
        get() = view?.findViewById(R.id.ll_err_container)

    private val subtitleView: SubRipTextView?
        get() = view?.findViewById(R.id.srtv_subtitle)

    private val simpleStateContainer: ConstraintLayout?
        get() = view?.findViewById(R.id.cl_simple_player_state_container)

    private val playStateIcon: AppCompatImageView?
        get() = view?.findViewById(R.id.iv_play_state)

    private val playButton: ImageView?
        get() = view?.findViewById(R.id.iv_play)


    /**
     * The preview is the starting progress plus offset times max; SeekBar clamps the result to
     * 0..max.
     */
    private fun updateSeekPreview() {
        if (isSeeking) {
            val seekPosition = seekStartProgress + ((seekBar?.max ?: 1) * seekOffset).toInt()
            seekBar?.progress = seekPosition
        }
    }

    /**
     * In full screen the simple panel is hidden and the controller shows with a 7000 ms auto-hide.
     * In windowed mode the controller is always gone and only the simple state panel is toggled.
     */
    private fun toggleController(visible: Boolean = true) {
        if (isFullScreen) {
            simpleStateContainer?.visibility = View.GONE
            if (visible) {
                // The auto-hide runnable is created once and cached in the controller's tag. On
                // later calls any pending run is cancelled before reposting, so each call restarts
                // the 7000 ms timer.
                var hideControllerRunnable = controllerView?.tag as Runnable?
                if (hideControllerRunnable == null) {
                    // Hides the controller once playback runs and no seek is in progress, otherwise checks again later
                    hideControllerRunnable = object : Runnable {
                        override fun run() {
                            if (videoView?.isPlaying() == true && !isSeeking) {
                                controllerView?.visibility = View.GONE
                            } else {
                                controllerView?.postDelayed(this, 7000)
                            }
                        }
                    }
                    controllerView?.tag = hideControllerRunnable
                } else {
                    controllerView?.removeCallbacks(hideControllerRunnable)
                }
                controllerView?.visibility = View.VISIBLE

                // The icon reflects the playing state at the moment the controller is shown.
                playButton?.setImageResource(
                        if (videoView?.isPlaying() == true) R.drawable.ic_play_state_pause else R.drawable.ic_play_state_play
                )

                controllerView?.postDelayed(hideControllerRunnable, 7000)
            } else {
                controllerView?.visibility = View.GONE
            }
        } else {
            controllerView?.visibility = View.GONE
            if (visible) {
                // The play-state icon shows only when paused and not loading.
                playStateIcon?.visibility = if (videoView?.isPlaying() == true || isLoading) View.GONE else View.VISIBLE
                simpleStateContainer?.visibility = View.VISIBLE
            } else {
                simpleStateContainer?.visibility = View.GONE
            }
        }
    }

    /**
     * Only the container is hidden; the error and retry children keep the visibility that
     * showError gave them.
     */
    private fun hideError() {
        hasError = false
        errorContainer?.visibility = View.GONE
    }

    /**
     * buffer is a percent of max; for example, duration 600000 and buffer 25 give a secondary
     * progress of 150000. Both bars get identical values.
     */
    private fun updateProgressBars(position: Int, duration: Int, buffer: Int) {
        currentTimeView?.text = formatTime(position.toLong())
        durationView?.text = formatTime(duration.toLong())
        seekBar?.max = duration
        seekBar?.progress = position
        seekBar?.secondaryProgress = (buffer * 1f / 100 * (seekBar?.max ?: 1)).toInt()
        progressBar?.max = duration
        progressBar?.progress = position
        progressBar?.secondaryProgress = (buffer * 1f / 100 * (progressBar?.max ?: 1)).toInt()
    }

    private fun updateDolbyIcon(supportDolby: Boolean) {
        view?.findViewById<View>(R.id.iv_dolby_icon)?.visibility = if (supportDolby) View.VISIBLE else View.GONE
    }

    private var firstFrameRendered = false

    /**
     * When buffering stalls, the presenter is told the player is idle. A periodic proxy check is
     * scheduled only if the player still reports playing.
     */
    private class PlayingStateTimer(timeout: Long, private val fragment: AlbumPlayerFragment) : XyzVideoView.BufferingNoUpdateListener(timeout) {
        override fun onBufferingStalled(mediaPlayer: IMediaPlayer) {
            fragment.getPresenter().onPlayerIdle()
            if (mediaPlayer.isPlaying) {
                ProxyStatsManager.schedulePeriodicCheck()
            }
        }
    }

    /**
     * Runs the action deferred by runOnSeekDone once and clears it, so it cannot fire on a later
     * seek.
     */
    private class SeekStateListener(private val fragment: AlbumPlayerFragment) : XyzVideoView.SeekCompleteListener() {
        override fun onSeekDone() {
            ProxyStatsManager.onSeek()
            fragment.seekDoneAction?.invoke()
            fragment.seekDoneAction = null
        }

        override fun onSeekReset() {
        }
    }

    /**
     * Dismisses the dialog before running the callback.
     */
    private class ConfirmButtonAction(private val onConfirm: () -> Unit) : MessageDialog.ButtonSpec<Button>() {
        override fun getLabel(context: Context?): String = context?.getString(R.string.ok) ?: ""
        override fun onClick(dialog: MessageDialog?, view: View?, button: MessageDialog.ButtonSpec<*>?) {
            dialog?.dismiss()
            onConfirm.invoke()
        }
    }

    /**
     * Drops the milliseconds and adds an hour field only when needed; for example, 3725000 gives
     * "1:02:05" and 65000 gives "01:05".
     */
    private fun formatTime(ms: Long): String {
        val totalSeconds = (ms / 1000).toInt()
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        return if (hours > 0) {
            String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
        }
    }

    /**
     * Each second while playing, it moves the subtitles, refreshes an open subtitle window,
     * updates the bars unless a seek is under way, and records the position and duration. It
     * reposts while paused as well. An exception thrown before the repost is swallowed and ends
     * the loop.
     */
    private class ProgressUpdater(
            private val bar: AppCompatSeekBar,
            private val fragment: AlbumPlayerFragment
    ) : Runnable {
        override fun run() {
            try {
                if (fragment.videoView?.isPlaying() == true) {
                    val pos = fragment.videoView?.currentPosition ?: 0
                    val dur = fragment.videoView?.duration ?: 0
                    val buf = fragment.videoView?.bufferPercentage ?: 0
                    fragment.subtitleView?.setPosition(pos.toLong())

                    if (fragment.subTitleWindow.isShowing) {
                        fragment.subTitleWindow.updateSubtitle()
                    }

                    if (!fragment.isSeeking) {
                        fragment.updateProgressBars(pos, dur, buf)
                    }

                    fragment.position = pos
                    fragment.videoDuration = dur

                }

                bar.postDelayed(this, 1000)
            } catch (ignored: Exception) {
            }
        }
    }

    private class TrackSelectionListener(
            private val view: SvcVideoView,
            private val fragment: AlbumPlayerFragment
    ) : XyzVideoView.TrackSelectedListener {
        /**
         * An external track raises a Dolby toast and shows the icon; any other track hides the
         * icon.
         */
        override fun onTrackSelected(trackInfo: PlayerTrackInfo) {
            if (trackInfo.isExternal()) {
                ToastHelper.makeResText(view.context, R.string.dolby_sound_opened).show()
                fragment.updateDolbyIcon(true)
            } else {
                fragment.updateDolbyIcon(false)
            }
        }
    }

    /**
     * Wraps the HDMI listener reset as a Disposable so compositeDisposable can run it on dispose;
     * any exception from the reset is swallowed.
     */
    private class HdmiReleaser : Disposable {
        override fun dispose() {
            try {
                HdmiHelper.setStateListener {}
            } catch (error: Exception) {
            }
        }

        override fun isDisposed(): Boolean = true
    }

    @SuppressLint("CheckResult")
    private fun switchTrack(type: Int): Boolean {
        // Zips the presenter's track list with the current track of the given type, then picks the
        // next track of that type.
        getPresenter().loadPlayerTracks().zipWith(
                getTrackFlowable(type),
                BiFunction<List<PlayerTrackInfo>, PlayerTrackInfo, Pair<PlayerTrackInfo, List<PlayerTrackInfo>>> { list, track ->
                    val trackList = list.filter {
                        it.trackType == type
                    }.toMutableList()
                    // Picks the track after the current one, wrapping around to the first
                    val next = trackList.getOrNull(trackList.indexOf(track) + 1) ?: trackList.getOrNull(0)
                    next!! to trackList
                }
        ).compose(RxHelper.defaultTransformer()).onErrorResumeNext(Flowable.empty()).subscribe {
            val trackList = it.second
            val track = it.first
            when (type) {
                // Type 2 toasts the audio-switch label and type 4 the subtitle-switch label; any
                // other type switches without a toast.
                2 -> ToastHelper.makeText(context!!, "${getString(R.string.switch_audio)}: ${track.getTrackName(context!!, trackList.indexOf(track))}", Toast.LENGTH_LONG).show()
                4 -> ToastHelper.makeText(context!!, "${getString(R.string.switch_subtitle)}: ${track.getTrackName(context!!, trackList.indexOf(track))}", Toast.LENGTH_LONG).show()
            }
            getPresenter().processSelectTrack(track)
        }.let {
            // Kept so onDestroy can dispose a switch that is still pending.
            compositeDisposable.add(it)
        }
        return true
    }

    /**
     * Starts playback first if it is paused, then selects the track on the view.
     */
    override fun selectTrack(audioTrack: PlayerTrackInfo) {
        videoView?.currentPosition
        if (videoView?.isPlaying() != true) {
            videoView?.startPlayback()
        }
        videoView?.selectTrack(audioTrack)
    }

    private var seekDoneAction: (() -> Unit)? = null

    /**
     * Runs the action when the seek in progress completes (see SeekStateListener), or at once when
     * no seek is in progress.
     */
    override fun runOnSeekDone(action: () -> Unit) {
        if (isSeeking) seekDoneAction = action else action()
    }

    fun selectTrack2(xyzTrackInfo: PlayerTrackInfo) {
        // Routes the choice through the presenter, as switchTrack does, rather than selecting it
        // on the view directly.
        getPresenter().processSelectTrack(xyzTrackInfo)
    }


    private fun getPlayRoute(): Int {
        // Falls back to 2 when no route has been stored.
        return CacheManager.getInstance("vod").get<Int>("playRoute") ?: 2
    }

    /**
     * Every info event goes to the presenter and to the backdoor window before the fragment reacts
     * to three of them. Returning false leaves the event unhandled.
     */
    private class VideoInfoListener(
            private val view: SvcVideoView,
            private val fragment: AlbumPlayerFragment
    ) : IMediaPlayer.OnInfoListener {
        override fun onInfo(mp: IMediaPlayer, what: Int, extra: Int): Boolean {
            fragment.getPresenter().onPlayerInfo(mp, what, extra)
            Logger.verbose("onInfo() called with: mp = [${mp}(${view.isPlaying()}], what = [${what}], extra = [${extra}]")

            BackdoorWindow.sendToCurrent("On info >>> $what, $extra")
            when (what) {
                // The first rendered frame clears buffering and loading and shows the controller.
                IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                    fragment.isBuffering = false
                    fragment.firstFrameRendered = true
                    fragment.showLoading2(false)
                    fragment.toggleController(true)
                }
                IMediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                    // Counts the stall for the network-test prompt under an album/episode/URL key,
                    // passing 10 times within 120000 ms as its window; ids fall back to -1.
                    fragment.statsHelper?.recordAndMaybeShow(
                            InspectionHelper.buildVodKey(
                                    VodAppState.productName,
                                    fragment.getPresenter().playingAlbum?.albumId ?: -1,
                                    fragment.getPresenter().currentEpisode?.id ?: -1,
                                    view.url
                            ),
                            timesInWindow = 10,
                            timeWindow = 120000L
                    )
                    fragment.isBuffering = true
                    fragment.showLoading2(true, fragment.getText(R.string.tips_buffering))
                    // Stamping startTime opens the interval that BUFFERING_END measures.
                    fragment.startTime = System.currentTimeMillis()
                    fragment.getPresenter().addTrack(fragment.startTime, Track.MEDIA_START_BUFFER)
                    ProxyStatsManager.onBufferingStart()
                }
                IMediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                    fragment.isBuffering = false
                    fragment.showLoading2(false)
                    fragment.toggleController(true)
                    val endTime = System.currentTimeMillis()
                    fragment.getPresenter().addTrack(endTime, Track.MEDIA_END_BUFFER)
                    val startTime = fragment.startTime
                    // The length is reported only when a start is pending and the end is later.
                    // For example, a start at 1000 and an end at 3500 report 2500 ms. startTime is
                    // then cleared, so one interval is reported only once.
                    if (endTime > startTime && startTime > 0) {
                        fragment.getPresenter().updatePlayProgress(
                                mp.currentPosition,
                                endTime,
                                endTime - fragment.startTime
                        )
                        fragment.startTime = 0
                    }
                    ProxyStatsManager.onBufferingEnd()
                }
            }
            return false
        }
    }

}
