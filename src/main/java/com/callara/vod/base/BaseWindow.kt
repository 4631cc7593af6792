/*
 * Popup window tied to a target of type IBaseMarker that hides itself after a period of
 * inactivity. Its content is wrapped so that key, touch and focus events come back into this
 * class. Key presses either close the window at once, for keys set with setDismissKey, or restart
 * the auto-dismiss timer. A single main-thread Handler holds the pending dismiss and is cleared on
 * each reschedule and on release.
 */
package com.callara.vod.base

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.core.content.res.ResourcesCompat
import com.alibaba.android.arouter.facade.template.IProvider

abstract class BaseWindow<TARGET : IBaseMarker> @JvmOverloads constructor(
    val context: Context,
    val target: TARGET,
    layoutId: Int = -1
) : PopupWindow(), IProvider {

    private val dismissKeys = mutableListOf<Int>()
    private var enableDismissDelay = true
    private val mHandler: Handler

    init {
        // With the default layoutId of -1, no content is inflated, so a subclass must call
        // setContentView itself.
        if (layoutId > 0) {
            LayoutInflater.from(context).inflate(layoutId, null, false).let { contentView = it }
        }

        mHandler = Handler(Looper.getMainLooper())
        setBackgroundDrawable(
            ResourcesCompat.getDrawable(
                context.resources,
                android.R.color.transparent,
                null
            )
        )
    }

    fun dismissDelayedly() {
        if (!enableDismissDelay) return

        // Each call drops any earlier pending dismiss, so the window closes delayOfDismiss() after
        // the last call. With the default 5000 ms, each qualifying key press pushes the close back
        // another five seconds.
        mHandler.removeCallbacksAndMessages(null)
        // A negative delay turns off automatic dismissal, because nothing is posted.
        if (delayOfDismiss() >= 0L) {
            mHandler.postDelayed({
                // When skipThisDismiss() returns true, the dismiss is rescheduled by another full
                // delay instead of being dropped.
                if (skipThisDismiss()) {
                    dismissDelayedly()
                } else {
                    dismiss()
                }
            }, delayOfDismiss())
        }
    }

    protected fun enableDismissDelayedly(enableDismissDelay: Boolean) {
        this.enableDismissDelay = enableDismissDelay
        // Turning the delay off also cancels any dismiss that is already queued.
        if (!enableDismissDelay) {
            mHandler.removeCallbacksAndMessages(null)
        }
    }

    protected open fun delayOfDismiss(): Long = 5000L

    open fun onKeyEventDispatched(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            // Dismiss keys act on ACTION_DOWN only and are consumed. Back is left to the host and
            // does not reset the timer.
            if (dismissKeys.contains(event.keyCode)) {
                dismiss()
                return true
            } else if (event.keyCode != KeyEvent.KEYCODE_BACK) {
                dismissDelayedly()
            }
        }

        return false
    }

    fun release() {
        onRelease()

        mHandler.removeCallbacksAndMessages(null)
    }

    // Wraps the content in a layout that forwards key, touch and focus events to this window
    override fun setContentView(contentView: View?) {
        val realContentView: View? = contentView?.let { view ->
            if (view !is IEventListenable) {
                // Views that already implement IEventListenable get the listeners directly. Any
                // other view is placed inside a full-size, non-focusable WindowRootLayout that
                // supplies them.
                WindowRootLayout(view.context).apply {
                    layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )

                    isFocusable = false

                    addView(contentView)

                    setKeyListener { onKeyEventDispatched(it) }
                    setMotionListener { onTouchEventDispatched(it) }
                    setFocusListener { this@BaseWindow.onWindowFocusChanged(it) }
                }
            } else {
                view.apply {
                    setKeyListener { onKeyEventDispatched(it) }
                    setMotionListener { onTouchEventDispatched(it) }
                    setFocusListener { this@BaseWindow.onWindowFocusChanged(it) }
                }
            }
        }

        // A null content view passes through as null without being wrapped.
        super.setContentView(realContentView)
    }

    fun setDismissKey(vararg keys: Int) {
        // Each call replaces the earlier set of dismiss keys rather than adding to it.
        dismissKeys.clear()
        dismissKeys.addAll(keys.asList())
    }

    fun showAndDismissDelayed() {
        if (!isShowing) {
            // The show() guard prevents a second show of the popup, while the timer still
            // restarts.
            show()
        }
        dismissDelayedly()
    }

    abstract fun show()

    open fun skipThisDismiss(): Boolean = false

    open fun toggle() {
        if (isShowing) {
            dismiss()
        } else {
            showAndDismissDelayed()
        }
    }

    open fun onTouchEventDispatched(event: MotionEvent): Boolean = false

    open fun onWindowFocusChanged(hasFocus: Boolean) {

    }

    protected fun onRelease() {

    }

    override fun init(context: Context) {

    }
}
