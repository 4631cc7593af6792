/*
 * Shows a full-screen, focusable playback controller over a ControllerTarget, with title, clock,
 * play-state icon, a position/duration seek bar and a row of settings items that pick pages in a
 * pager. show() centres the window on the target's anchor, gives the seek bar focus and starts a
 * self-rescheduling runnable that refreshes play state and clock each second until dismiss()
 * removes it. The isSeeking flag is shared by the seek bar's key listener, its focus listener and
 * updatePlayState, so the periodic refresh does not overwrite a position the user is still
 * choosing.
 */
package com.callara.vod.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView

import com.callara.vod.base.BaseWindow
import com.callara.vod.base.IBaseMarker
import com.callara.vod.view.TvViewPager
import com.callara.vodlib.R
import com.xyz.base.tvwidget.focusable.FocusableItemContainer
import com.xyz.base.utils.Logger

import java.text.SimpleDateFormat
import java.util.Date

@SuppressLint("SimpleDateFormat")
class AlbumPlayerControllerWindow(context: Context, target: ControllerTarget)
    : BaseWindow<AlbumPlayerControllerWindow.ControllerTarget>(context, target, R.layout.layout_album_player_controller) {

    /**
     * True from a left/right key down on the seek bar until its key up or a focus loss; while
     * true, updatePlayState leaves max and progress alone.
     */
    private var isSeeking: Boolean = false
    private val flHeader by lazy { contentView.findViewById<FrameLayout>(R.id.fl_header) }
    private val clFooter by lazy { contentView.findViewById<FrameLayout>(R.id.cl_footer) }
    private val tvTitle by lazy { contentView.findViewById<AppCompatTextView>(R.id.tv_title) }
    private val tvTime by lazy { contentView.findViewById<AppCompatTextView>(R.id.tv_time) }

    private val ivPlayState by lazy { contentView.findViewById<AppCompatImageView>(R.id.iv_play_state) }
    private val tvPosition by lazy { contentView.findViewById<AppCompatTextView>(R.id.tv_position) }
    private val sbSeek by lazy { contentView.findViewById<AppCompatSeekBar>(R.id.sb_seek) }
    private val tvDuration by lazy { contentView.findViewById<AppCompatTextView>(R.id.tv_duration) }

    private val llSettingsItemContainer by lazy { contentView.findViewById<LinearLayout>(R.id.ll_setting_items_container) }
    private val ficEpisode by lazy { contentView.findViewById<FocusableItemContainer>(R.id.fic_episode) }
    private val ficAudio by lazy { contentView.findViewById<FocusableItemContainer>(R.id.fic_audio) }
    private val ficSubtitle by lazy { contentView.findViewById<FocusableItemContainer>(R.id.fic_subtitle) }
    private val ficScale by lazy { contentView.findViewById<FocusableItemContainer>(R.id.fic_scale) }
    private val ficRatio by lazy { contentView.findViewById<FocusableItemContainer>(R.id.fic_ratio) }
    private val vpgSettings by lazy { contentView.findViewById<TvViewPager>(R.id.vpg_settings) }

    /**
     * Assigned in initSeekBar, which init runs before show() or dismiss() can use it.
     */
    private lateinit var getPlayerStateRunnable: Runnable
    /**
     * Wall-clock time in 24-hour form, using the default time zone.
     */
    private val timeFormatter by lazy { SimpleDateFormat("HH:mm") }


    init {
        initWindow()
        initSeekBar()
        initSettings()
    }

    /**
     * Treats the input as milliseconds and does not wrap hours, e.g. 3725000 -> 3725 s ->
     * "01:02:05".
     */
    private fun formatTime(time: Long): String {
        val seconds = time / 1000
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }

    private fun initSeekBar() {
        sbSeek.setOnKeyListener { v, keyCode, event ->
            // Rewind / fast-forward keys are replayed as left / right so the seek bar steps.
            if (keyCode in arrayOf(KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)) {
                // The copy keeps the original timing, action and repeat count, so holding the
                // media key repeats steps like a held arrow key. Dispatching it to the same view
                // runs this listener again with the arrow code, so the branch below also tracks
                // seeking for it.
                val keyEvent = KeyEvent(
                    event.downTime,
                    event.eventTime,
                    event.action,
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) KeyEvent.KEYCODE_DPAD_LEFT else KeyEvent.KEYCODE_DPAD_RIGHT,
                    event.repeatCount,
                    event.metaState,
                    event.deviceId,
                    event.scanCode,
                    event.flags,
                    event.source
                )
                v.dispatchKeyEvent(keyEvent)
                return@setOnKeyListener true
            } else if (keyCode in arrayOf(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT)) {
                // Every down event, repeats included, keeps seeking active; the up event commits
                // the bar's current progress with seekTo.
                isSeeking = event.action == KeyEvent.ACTION_DOWN
                if (!isSeeking) {
                    target.seekTo(sbSeek.progress)
                }
            }
            // Returning false lets the seek bar handle the arrow key itself and move its progress.
            return@setOnKeyListener false
        }

        sbSeek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Runs for programmatic changes as well as user ones, so the labels follow both the
            // refresh and key steps.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                tvPosition.text = formatTime(seekBar.progress.toLong())
                tvDuration.text = formatTime(seekBar.max.toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }

        })

        // Reposts itself on sbSeek every 1000 ms; show() posts the first run and dismiss() removes
        // pending ones.
        getPlayerStateRunnable = object : Runnable {
            override fun run() {
                updatePlayState()
                updateTime()
                sbSeek.postDelayed(this, 1000)
            }
        }

        // The play icon's activated state mirrors seek bar focus; losing focus mid-hold drops the
        // pending seek without calling seekTo.
        sbSeek.setOnFocusChangeListener { v, hasFocus ->
            ivPlayState.isActivated = hasFocus
            if (!hasFocus) {
                isSeeking = false
            }
        }

        // Centre/enter toggles playback, then refreshes the icon at once instead of waiting up to
        // a second for the runnable.
        sbSeek.setOnClickListener {
            Logger.log("target.isPlaying() ${target.isPlaying()}")
            if (target.isPlaying()) {
                target.pause()
            } else {
                target.start()
            }
            updatePlayState()
        }
    }

    private fun initSettings() {
        // Each settings item shows the pager only while something inside the settings container
        // holds focus, and selects its own page on gaining focus: episode 0, audio 1, subtitle 2,
        // scale 3, ratio 4.
        ficEpisode.setOnFocusChangeListener { v, hasFocus ->
            vpgSettings.visibility = if (llSettingsItemContainer.findFocus() == null) View.GONE else View.VISIBLE
            if (hasFocus) {
                vpgSettings.currentItem = 0
            }
        }
        ficAudio.setOnFocusChangeListener { v, hasFocus ->
            vpgSettings.visibility = if (llSettingsItemContainer.findFocus() == null) View.GONE else View.VISIBLE
            if (hasFocus) {
                vpgSettings.currentItem = 1
            }
        }
        ficSubtitle.setOnFocusChangeListener { v, hasFocus ->
            vpgSettings.visibility = if (llSettingsItemContainer.findFocus() == null) View.GONE else View.VISIBLE
            if (hasFocus) {
                vpgSettings.currentItem = 2
            }
        }
        ficScale.setOnFocusChangeListener { v, hasFocus ->
            vpgSettings.visibility = if (llSettingsItemContainer.findFocus() == null) View.GONE else View.VISIBLE
            if (hasFocus) {
                vpgSettings.currentItem = 3
            }
        }
        ficRatio.setOnFocusChangeListener { v, hasFocus ->
            vpgSettings.visibility = if (llSettingsItemContainer.findFocus() == null) View.GONE else View.VISIBLE
            if (hasFocus) {
                vpgSettings.currentItem = 4
            }
        }
    }

    private fun initWindow() {
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        this.isFocusable = true
    }

    /**
     * Image level 0 marks playing and 10 paused. The step size is 1% of the duration, e.g. 600000
     * gives 6000 per key press. Max, progress and step are only refreshed while playing; the title
     * is set on every call.
     */
    private fun updatePlayState() {
        if (target.isPlaying()) {
            ivPlayState.setImageLevel(0)
            if (!isSeeking) {
                sbSeek.max = target.getDuration()
                sbSeek.progress = target.getCurrentPosition()
                sbSeek.keyProgressIncrement = target.getDuration() / 100
            }
        } else {
            ivPlayState.setImageLevel(10)
        }
        tvTitle.text = target.getTitle()
    }

    private fun updateTime() {
        tvTime.text = timeFormatter.format(Date(System.currentTimeMillis()))
    }

    /**
     * Removing the callbacks ends the one-second refresh loop.
     */
    override fun dismiss() {
        super.dismiss()
        sbSeek.removeCallbacks(getPlayerStateRunnable)
    }

    /**
     * Focusing the seek bar first makes the D-pad and media keys act on it; post runs the first
     * refresh on the next message loop pass.
     */
    override fun show() {
        showAtLocation(target.anchor, Gravity.CENTER, 0, 0)
        sbSeek.requestFocus()
        sbSeek.post(getPlayerStateRunnable)
    }

    /**
     * Answers true whenever the target is not playing.
     */
    override fun skipThisDismiss(): Boolean {
        return !target.isPlaying()
    }

    /**
     * Ten seconds, in milliseconds.
     */
    override fun delayOfDismiss(): Long {
        return 10 * 1000L
    }

    /**
     * Player-side contract; durations, positions and seekTo use the same Int unit that the seek
     * bar holds, which formatTime reads as milliseconds.
     */
    interface ControllerTarget : IBaseMarker {
        fun getDuration(): Int
        fun getCurrentPosition(): Int
        fun isPlaying(): Boolean
        fun start()
        fun pause()
        fun seekTo(position: Int)
        val anchor: View
        fun getTitle(): CharSequence
    }
}
