/*
 * A loading badge that slides in from its right edge and slides back out. showLoading and
 * showLoadCompleted swap the progress spinner, done icon and text, then pass their flag to
 * showAnimate. showAnimate slides the view from its own width to zero to show it, and back again
 * to hide it. The view is made visible when a show slide starts and gone when a hide slide ends.
 * The hiding flag and the stored animator let a show interrupt a hide that is still running.
 */
package com.callara.vod.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorCompat
import androidx.core.view.ViewPropertyAnimatorListener
import com.callara.vodlib.R

class SideLoading @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr)  {

    /**
     * Holds the running slide so a new request can cancel it before starting its own.
     */
    private var viewPropertyAnimatorCompat: ViewPropertyAnimatorCompat? = null

    /**
     * Set while a hide slide runs. The view is still visible then, so isShown alone would make a
     * show request look like a no-op.
     */
    private var hiding = false

    private fun showAnimate(show: Boolean) {
        // Animates only when visibility actually changes, or when showing during a hide slide.
        // isShown also needs every ancestor visible, so a hidden parent counts as hidden.
        if ((!isShown && show) || (isShown && !show) || (hiding && show)) {
            if (viewPropertyAnimatorCompat != null) {
                viewPropertyAnimatorCompat!!.cancel()
            }
            hiding = !show
            viewPropertyAnimatorCompat = ViewCompat.animate(this)
            var to = 0
            if (show) {
                // With a measured width of 200 px, a show starts at translationX 200 and moves to
                // 0 over 300 ms. A hide moves from 0 to 200. Before the first measure the width is
                // 0, so the view appears or disappears without a visible slide.
                translationX = measuredWidth.toFloat()
            } else {
                translationX = 0f
                to = measuredWidth
            }
            viewPropertyAnimatorCompat!!
                    .translationX(to.toFloat())
                    .setDuration(300)
                    .setListener(object : ViewPropertyAnimatorListener {
                        override fun onAnimationStart(view: View?) {
                            // Visibility turns on at the start and off only at the end, so the
                            // slide itself can be seen both ways.
                            if (show && view != null) view.visibility = View.VISIBLE
                        }

                        override fun onAnimationEnd(view: View?) {
                            if (!show && view != null) view.visibility = View.GONE
                        }

                        override fun onAnimationCancel(view: View?) {

                        }
                    })
                    .start()

        }
    }


    /**
     * The content changes at once, even when the view is sliding out.
     */
    fun showLoadCompleted(show: Boolean) {
        findViewById<ProgressBar>(R.id.pb_loading_progress).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.iv_loading_ok).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_loading_text).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_loading_text).text = resources.getString(R.string.load_completed)
        showAnimate(show)
    }

    fun showLoading(show: Boolean) {
        findViewById<ProgressBar>(R.id.pb_loading_progress).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.iv_loading_ok).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.tv_loading_text).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_loading_text).text = resources.getString(R.string.tips_loading)
        showAnimate(show)
    }

    init {
        LayoutInflater
                .from(context)
                .inflate(R.layout.layout_loadmore, this)
        // The view sets its own wrap-content layout params, so it ignores the size any parent
        // would otherwise assign.
        layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<AppCompatTextView>(R.id.tv_loading_text).text = resources.getString(R.string.tips_loading)
    }
}
