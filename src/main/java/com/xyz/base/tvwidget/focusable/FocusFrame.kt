/*
 * Draws a focus highlight over an anchor view, or over its parent when no anchor is set, as the
 * view's own foreground. The highlight can be a ripple, a shimmering gradient shown when focused,
 * both, or nothing. Changing any of the flags or shimmer settings rebuilds the foreground.
 * Per-side insets push the laid-out bounds outward, and the inset drawables shrink their own
 * bounds back by the same amounts.
 */
package com.xyz.base.tvwidget.focusable

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

class FocusFrame @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /**
     * Builds the ripple mask: an opaque white rectangle set to the anchor's visible rect in the
     * anchor's own coordinates. The rect stays empty when no anchor is found.
     */
    private fun createBackgroundDrawable(): Drawable {
        val drawable = ColorDrawable(0xffffffff.toInt())
        val bounds = Rect()
        getAnchorView()?.getLocalVisibleRect(bounds)
        drawable.bounds = bounds
        return drawable
    }

    /**
     * An anchorId of 0 means no anchor, so the parent stands in. A non-zero id is searched for
     * under the parent and may come back null.
     */
    private fun getAnchorView(): View? {
        val parent = parent as? ViewGroup?
        return if (anchorId == 0) {
            parent
        } else {
            parent?.findViewById(anchorId)
        }
    }

    private fun updateForeground() {
        // View.setForeground exists only from API 23, so older devices get no highlight.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        if (rippleEnabled) {
            val colorStateList = ColorStateList.valueOf(Color.parseColor("#1AFFFFFF"))
            val drawable = InsetRippleDrawable(colorStateList, null, createBackgroundDrawable())
            // With both flags on, the focused-state shimmer becomes an extra ripple layer, so one
            // drawable carries both effects.
            if (focusFrameEnabled) {
                val selectDrawable = StateListDrawable()
                selectDrawable.addState(
                    intArrayOf(android.R.attr.state_focused),
                    GradientFocusDrawable(shimmerColor).apply { setDuration(shimmerDuration) })
                drawable.addLayer(selectDrawable)
            }
            foreground = drawable
        } else if (focusFrameEnabled) {
            val drawable = InsetStateListDrawable()
            drawable.addState(
                intArrayOf(android.R.attr.state_focused),
                GradientFocusDrawable(shimmerColor).apply { setDuration(shimmerDuration) })
            foreground = drawable
        } else {
            foreground = null
        }
    }

    /**
     * View.NO_ID is normalized to 0, so getAnchorView and layout treat it as no anchor.
     */
    private var anchorId = 0
        set(value) {
            field = if (value == View.NO_ID) {
                0
            } else {
                value
            }
        }

    var rippleEnabled = false
        set(value) {
            field = value
            updateForeground()
        }

    var focusFrameEnabled = false
        set(value) {
            field = value
            updateForeground()
        }

    var anchor: Int
        get() = anchorId
        set(value) {
            // Pins the frame to all four sides of the anchor with zero-size constraints. Unlike
            // the other setters, this one does not rebuild the foreground.
            anchorId = value
            layoutParams = FocusableItemContainer.LayoutParams(0, 0).apply {
                topToTop = anchorId
                startToStart = anchorId
                endToEnd = anchorId
                bottomToBottom = anchorId
            }
        }

    private var left = 0
    private var right = 0
    private var top = 0
    private var bottom = 0

    /**
     * Stores the insets used by layout and by the inset drawables, then relayouts so they take
     * effect.
     */
    fun setBackgroundWithInsets(drawable: Drawable?, left: Int, top: Int, right: Int, bottom: Int) {
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
        background = drawable
        requestLayout()
    }

    override fun layout(l: Int, t: Int, r: Int, b: Int) {
        val parent = parent as? ViewGroup?
        // 未设置 anchor 时以 parent 为准，需要把 parent 的 padding 一并算进去
        if (anchorId == 0 && parent != null) {
            // Example: with l=10, a left inset of 4 and a parent paddingLeft of 8, the left edge
            // becomes -2. With an anchor set, only the insets are subtracted.
            super.layout(l - left - parent.paddingLeft, t - top - parent.paddingTop, r + right + parent.paddingRight, b + bottom + parent.paddingBottom)
        } else {
            super.layout(l - left, t - top, r + right, b + bottom)
        }
    }

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A very high elevation keeps the frame drawn above siblings with lower elevation.
            elevation = 1920f
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Self-assignment reruns the setters, rebuilding the foreground now that the parent, and
        // so the anchor, can be found.
        rippleEnabled = rippleEnabled
        focusFrameEnabled = focusFrameEnabled
    }

    var shimmerColor = 0
        set(value) {
            field = value
            updateForeground()
        }

    var shimmerDuration = 0
        set(value) {
            field = value
            updateForeground()
        }

    // 相对与anchorView的inset偏移量
    // 如果没有设置anchorView，默认为parent
    private inner class InsetStateListDrawable : StateListDrawable() {
        override fun setBounds(l: Int, t: Int, r: Int, b: Int) {
            // Shrinks the drawable back by the insets. For example, with view bounds 0..100 and
            // left=right=4, the drawable spans 4..96, matching the anchor while the view extends
            // past it.
            super.setBounds(l + left, t + top, r - right, b - bottom)
        }
    }

    private inner class InsetRippleDrawable(color: ColorStateList, content: Drawable?, mask: Drawable?) : RippleDrawable(color, content, mask) {
        override fun addLayer(drawable: Drawable?): Int {
            // Routing the layer's callback to the ripple lets the layer's invalidations redraw
            // through it.
            drawable?.callback = this
            return super.addLayer(drawable)
        }

        override fun setBounds(l: Int, t: Int, r: Int, b: Int) {
            super.setBounds(l + left, t + top, r - right, b - bottom)
        }
    }
}
