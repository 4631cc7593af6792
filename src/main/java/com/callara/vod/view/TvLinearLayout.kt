/*
 * A LinearLayout for D-pad focus that draws the focused child last, so it paints over its
 * siblings. It passes focus requests, focusable collection and selection changes to optional
 * listeners, and it consumes key events unless FocusUtils accepts the current focus. When
 * focusSearch finds no new target, onItemLongClick shakes the focused view. Child grids such as
 * TvVerticalGridView reach the same method by walking up their parents.
 */
package com.callara.vod.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import com.callara.vod.store.FocusUtils
import com.callara.vodlib.R
import com.xyz.base.utils.Logger
import java.util.ArrayList

class TvLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), OnItemLongClickListener {

    /**
     * Child indices in drawing order, rebuilt on each requestChildFocus with the focused child
     * last.
     */
    private val childDrawingOrder = ArrayList<Int>()
    /**
     * Wall-clock time of the last shake, used to drop shakes that come less than 100 ms apart.
     */
    private var lastFocusAnimationTime = 0L

    private var onChildFocusNoChangeListener: OnChildFocusNoChangeListener? = null
    private var onAddFocusableListener: OnAddFocusableListener? = null
    private var onRequestFocusInDescendantsListener: OnRequestFocusInDescendantsListener? = null
    private var onSetSelectedListener: OnSetSelectedListener? = null

    init {
        // Needed for getChildDrawingOrder to be consulted at all.
        setChildrenDrawingOrderEnabled(true)
    }

    fun setOnAddFocusableListener(onAddFocusableListener: OnAddFocusableListener) {
        this.onAddFocusableListener = onAddFocusableListener
    }

    fun setOnChildFocusNoChangeListener(onChildFocusNoChangeListener: OnChildFocusNoChangeListener) {
        this.onChildFocusNoChangeListener = onChildFocusNoChangeListener
    }

    fun setOnRequestFocusInDescendantsListener(onRequestFocusInDescendantsListener: OnRequestFocusInDescendantsListener) {
        this.onRequestFocusInDescendantsListener = onRequestFocusInDescendantsListener
    }

    fun setOnSetSelectedListener(onSetSelectedListener: OnSetSelectedListener) {
        this.onSetSelectedListener = onSetSelectedListener
    }

    // Children without focus are drawn first, so the focused child ends up on top.
    override fun requestChildFocus(child: View, focused: View) {
        super.requestChildFocus(child, focused)
        childDrawingOrder.clear()
        for (i in 0 until childCount) {
            val childAt = getChildAt(i)
            // With three children and child 1 focused, the list goes [0], then [0, 1], then [2, 0,
            // 1], so child 1 is drawn last.
            if (childAt.hasFocus() || child == childAt) {
                childDrawingOrder.add(i)
            } else {
                childDrawingOrder.add(0, i)
            }
        }
    }

    override fun getChildDrawingOrder(childCount: Int, i: Int): Int {
        // A list that does not match the children, such as after children change between focus
        // requests, falls back to the default order.
        return try {
            if (childDrawingOrder.size == childCount) childDrawingOrder[i] else i
        } catch (e: Exception) {
            i
        }
    }

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        // Elvis binds tighter than ||, so a listener that returns true skips super; with no
        // listener, or a listener that returns false, the default search runs.
        return onRequestFocusInDescendantsListener?.onDescendantFocusRequest(direction, previouslyFocusedRect) ?: false
            || super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
    }

    override fun dispatchSetSelected(selected: Boolean) {
        super.dispatchSetSelected(selected)
        onSetSelectedListener?.onSelectedChanged(selected)
    }

    override fun addFocusables(views: ArrayList<View>?, direction: Int, focusableMode: Int) {
        try {
            // The listener sees the list after the default collection and may change it;
            // exceptions from either step are printed and swallowed.
            super.addFocusables(views, direction, focusableMode)
            if (views != null) {
                onAddFocusableListener?.onAddFocusables(views, direction, focusableMode)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun addFocusables(views: ArrayList<View>?, direction: Int) {
        try {
            super.addFocusables(views, direction)
            if (views != null) {
                // This overload has no focusable mode, so the listener gets -1.
                onAddFocusableListener?.onAddFocusables(views, direction, -1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        val focus = findFocus()
        // Returning true consumes the event, so no key reaches the children or the default
        // handling while nothing is focused or FocusUtils rejects the focus.
        if (focus == null || !FocusUtils.isFocusableChild(this, focus)) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    // Shakes the focused view when focus cannot move any further in the given direction.
    override fun onItemLongClick(focused: View, direction: Int): Boolean {
        // Returning false lets a child grid that is walking its parents keep looking higher up.
        if (!FocusUtils.isFocusableChild(this, focused)) {
            return false
        }

        val now = System.currentTimeMillis()
        if (now - lastFocusAnimationTime < 100) {
            return true
        }
        lastFocusAnimationTime = now

        // A view that is already animating is not restarted, but the listener is still called.
        if (focused.animation == null) {
            // The px12 dimension is the shake distance in pixels.
            val duration = resources.getDimensionPixelOffset(R.dimen.px12)
            val animation = when (direction) {
                View.FOCUS_UP -> TranslateAnimation(0.0f, 0.0f, 0.0f, duration.toFloat())
                View.FOCUS_DOWN -> TranslateAnimation(0.0f, 0.0f, 0.0f, -duration.toFloat())
                View.FOCUS_LEFT -> TranslateAnimation(0.0f, duration.toFloat(), 0.0f, 0.0f)
                View.FOCUS_RIGHT -> TranslateAnimation(0.0f, -duration.toFloat(), 0.0f, 0.0f)
                else -> TranslateAnimation(0.0f, 0.0f, 0.0f, -duration.toFloat())
            }

            animation.apply {
                // CycleInterpolator(2f) runs the offset through two full cycles within 300 ms and
                // ends at zero, so the view settles where it was; the sign above only sets which
                // way the first swing goes.
                interpolator = CycleInterpolator(2f)
                this.duration = 300L
            }
            focused.startAnimation(animation)
        }

        return onChildFocusNoChangeListener?.onFocusNoChange(focused, direction) ?: false
    }

    override fun focusSearch(focused: View, direction: Int): View? {
        val nextFocus = try {
            super.focusSearch(focused, direction)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // No result, and a search that returns the same view, both count as focus not moving.
        if (nextFocus == null || nextFocus == focused) {
            onItemLongClick(focused, direction)
        }
        // A candidate that is not attached to the window is dropped, so focus stays where it is.
        if (nextFocus != null && !nextFocus.isAttachedToWindow) {
            Logger.w("found next focus: $nextFocus, but it is not the descendant of $this.")
            return null
        }
        return nextFocus
    }

    fun interface OnChildFocusNoChangeListener {
        fun onFocusNoChange(focused: View, direction: Int): Boolean
    }

    fun interface OnAddFocusableListener {
        fun onAddFocusables(views: ArrayList<View>?, direction: Int, focusableMode: Int)
    }

    fun interface OnRequestFocusInDescendantsListener {
        fun onDescendantFocusRequest(direction: Int, previouslyFocusedRect: Rect?): Boolean
    }

    fun interface OnSetSelectedListener {
        fun onSelectedChanged(selected: Boolean)
    }
}
