/*
 * A full-screen, focusable window for tuning subtitles with the D-pad. Up and down move the
 * preview subtitle's vertical position in steps of 0.01, and left and right shift a timing offset
 * by 1 and reload the preview text from the target. The two running offsets are kept in the tags
 * of tvSubtitleText and tvOffset, and the get and set helpers read and write them there. reset()
 * seeds the offsets and the adjustment object, show() redraws from them, and a click on the
 * preview writes both offsets into that object, hands it to the target and closes the window.
 */
package com.callara.vod.ui.widget

import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.callara.vodlib.R
import com.xyz.base.utils.Logger
import com.xyz.module.vod.album.SubtitleAdjustment
import kotlin.math.abs

/**
 * custom layout logic
 * for example, don't dismiss the layout even not touching
 *
 */
class SubtitleAdjustmentWindow(context: Context, target: AbstractSettingWindow.Target) :
    AbstractSettingWindow(context, target, R.layout.layout_subtitile_adjustment) {

    private val clPreview: ConstraintLayout by lazy { contentView.findViewById<ConstraintLayout>(R.id.cl_preview) }
    private val tvOffset: AppCompatTextView by lazy { contentView.findViewById<AppCompatTextView>(R.id.tv_offset) }
    private val tvSubtitleText: AppCompatTextView by lazy { contentView.findViewById<AppCompatTextView>(R.id.tv_subtitle_text) }
    private val ivL: AppCompatImageView by lazy { contentView.findViewById<AppCompatImageView>(R.id.iv_l) }
    private val ivR: AppCompatImageView by lazy { contentView.findViewById<AppCompatImageView>(R.id.iv_r) }
    private val ivU: AppCompatImageView by lazy { contentView.findViewById<AppCompatImageView>(R.id.iv_u) }
    private val ivD: AppCompatImageView by lazy { contentView.findViewById<AppCompatImageView>(R.id.iv_d) }

    init {
        // layout_width="match_parent"
        // layout_height="match_parent"
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // Focusable so that the window can take the D-pad key events handled below.
        isFocusable = true

        // A click commits the change. If reset() supplied an adjustment, it gets the current
        // offsets and goes to the target; without one, the window just closes.
        clPreview.setOnClickListener {
            getSubtitleAdjustment()?.let {
                target.processSubtitleAdjustment(it)
            }
            dismiss()
        }
        clPreview.setOnKeyListener { v, keyCode, event ->
            var consumed = false

            // Only key-down changes an offset, and each arrow also lights its matching indicator.
            // Keys other than the four arrows return false, so they pass on.
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        ivU.isActivated = true
                        consumed = offsetSubPosition(-0.01f)
                    }
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        ivL.isActivated = true
                        consumed = offsetSubTime(-1L)
                    }

                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        ivR.isActivated = true
                        consumed = offsetSubTime(1L)
                    }

                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        ivD.isActivated = true
                        consumed = offsetSubPosition(0.01f)
                    }
                    else -> {
                        // no consumed and ignore all the other keys
                    }
                }
            } else {
                // key up
                ivU.isActivated = false
                ivD.isActivated = false
                ivL.isActivated = false
                ivR.isActivated = false
            }
            // Key-up events clear the indicators and return false. Arrow presses always return
            // true, even when a position step is rejected.
            consumed
        }
        setOnDismissListener {
        }
    }

    /**
     * Set by reset(). While it is null, a click commits nothing.
     */
    private var subtitleAdjustment: SubtitleAdjustment? = null


    /**
     * The position offset is the Float in tvSubtitleText's tag. If the tag is missing or is not a
     * Float, the cast throws, the tag is reset to 0f and 0f is returned.
     */
    private fun getCurrentSubtitlePosOffset(): Float {
        return try {
            tvSubtitleText.tag as Float
        } catch (e: Throwable) {
            tvSubtitleText.tag = 0f
            0f
        }
    }

    /**
     * Uses the same scheme for the Long kept in tvOffset's tag.
     */
    private fun getCurrentSubtitleTimeOffset(): Long {
        return try {
            tvOffset.tag as Long
        } catch (e: Throwable) {
            tvOffset.tag = 0L
            0L
        }
    }

    /**
     * Writes the current offsets into the stored object itself and returns it.
     */
    private fun getSubtitleAdjustment(): SubtitleAdjustment? {
        return subtitleAdjustment?.also {
            it.positionOffset = getCurrentSubtitlePosOffset()
            it.timeOffset = getCurrentSubtitleTimeOffset()
        }
    }

    /**
     * Steps the offset, then sets the vertical bias to the original position plus the offset that
     * was actually kept. For example, with an original of 0.5 and an offset of 0.5, the bias is
     * 1.0; a further down step to 0.51 is rejected, so the bias stays at 1.0.
     */
    private fun offsetSubPosition(offset: Float): Boolean {
        setCurrentSubtitlePosOffset(getCurrentSubtitlePosOffset() + offset)

        (tvSubtitleText.layoutParams as ConstraintLayout.LayoutParams).let {
            it.verticalBias = target.getOriginalSubtitlePosition() + getCurrentSubtitlePosOffset()
            tvSubtitleText.layoutParams = it
        }
        return true
    }

    /**
     * Asks the target for the subtitle text at the new offset so that the preview matches the
     * label.
     */
    private fun offsetSubTime(offset: Long): Boolean {
        setCurrentSubtitleTimeOffset(getCurrentSubtitleTimeOffset() + offset)

        tvOffset.text =
            offsetTimeString(getCurrentSubtitleTimeOffset())
        tvOffset.tag = getCurrentSubtitleTimeOffset()

        tvSubtitleText.text =
            target.getSubtitleText(getCurrentSubtitleTimeOffset())
        return true
    }

    /**
     * Writes a sign, then splits the magnitude by 60 into two zero-padded fields. For example, -75
     * gives -01:15, 0 gives +00:00 and 3600 gives +60:00.
     */
    private fun offsetTimeString(offset: Long): String {
        val builder: StringBuilder = StringBuilder()
        builder.append(
            if (offset < 0) {
                "-"
            } else {
                "+"
            }
        )

        val absOffset = abs(offset)
        val min = absOffset / 60
        val sec = absOffset % 60

        builder.append(String.format("%02d", min))
        builder.append(":")

        builder.append(String.format("%02d", sec))

        return builder.toString()
    }

    /**
     * Keeps the offset only while the original position plus the offset stays within the bias
     * range 0..1; otherwise the old tag value is kept.
     */
    private fun setCurrentSubtitlePosOffset(offset: Float) {
        val targetPos = (target.getOriginalSubtitlePosition() + offset)
        if (targetPos >= 0f && targetPos <= 1f) {
            tvSubtitleText.tag = offset
        }
    }

    private fun setCurrentSubtitleTimeOffset(offset: Long) {
        tvOffset.tag = offset
    }

    /**
     * Seeds both offsets from the adjustment, or zero when it is null, and applies the adjustment
     * to the target at once. An out-of-range position offset is dropped, and the previous tag is
     * kept.
     */
    fun reset(subtitleAdjustment: SubtitleAdjustment? = null) {
        Logger.log("subtitleAdjustment $subtitleAdjustment")
        setCurrentSubtitlePosOffset(subtitleAdjustment?.positionOffset ?: 0f)
        setCurrentSubtitleTimeOffset(subtitleAdjustment?.timeOffset ?: 0L)
        this.subtitleAdjustment = subtitleAdjustment
        subtitleAdjustment?.let {
            target.processSubtitleAdjustment(it)
        }
    }

    /**
     * Steps of zero redraw the label, the preview text and the bias from the stored offsets
     * without changing them.
     */
    override fun show() {
        showAtLocation(target.anchor, Gravity.CENTER, 0, 0)
        offsetSubTime(0L)
        offsetSubPosition(0f)
    }

    fun updateSubtitle() {
        offsetSubTime(0L)
    }

    override fun delayOfDismiss(): Long {
        return -1
    }
}
