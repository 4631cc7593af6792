/*
 * Frame layout for key-driven focus. It shakes the focused child when a focus search finds nowhere
 * to go, lets a listener claim key events before normal dispatch, and draws the child holding
 * focus on top. focusSearch detects the dead end and calls onItemLongClick, which animates the
 * view and asks onChildFocusNoChangeListener. requestChildFocus rebuilds the order that
 * getChildDrawingOrder then serves.
 */
package com.callara.vod.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import com.callara.vodlib.R

class TvFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), OnItemLongClickListener {
    private var dispatchKeyEventListener: DispatchKeyEventListener? = null
    private var onChildFocusNoChangeListener: TvLinearLayout.OnChildFocusNoChangeListener? = null
    private var lastFocusTime: Long = 0
    private val childDrawingOrder = ArrayList<Int>()

    override fun addFocusables(views: ArrayList<View>, direction: Int) {
        super.addFocusables(views, direction)
    }

    // 焦点无法移动时播放抖动动画，并交给监听器处理
    override fun onItemLongClick(focused: View, direction: Int): Boolean {
        val thisFocusTime = System.currentTimeMillis()
        // A call within 100 ms of the last accepted one is reported as handled, without animating
        // or asking the listener.
        if (thisFocusTime - lastFocusTime < 100) {
            return true
        }
        lastFocusTime = thisFocusTime
        var handledByApp = false
        // A view already running an animation is not shaken again, but the listener is still
        // asked; with no listener the result is false.
        if (focused.animation == null) {
            val scale = resources.getDimensionPixelOffset(R.dimen.px12)
            val translateAnimation: TranslateAnimation
            translateAnimation = when (direction) {
                // The view is nudged away from the blocked direction, and CycleInterpolator(2f)
                // swings it back and forth twice in 300 ms before it comes to rest. Directions
                // other than the four arrows use the down case.
                View.FOCUS_LEFT -> TranslateAnimation(0f, scale.toFloat(), 0f, 0f)
                View.FOCUS_UP -> TranslateAnimation(0f, 0f, 0f, scale.toFloat())
                View.FOCUS_RIGHT -> TranslateAnimation(0f, -scale.toFloat(), 0f, 0f)
                View.FOCUS_DOWN -> TranslateAnimation(0f, 0f, 0f, -scale.toFloat())
                else -> TranslateAnimation(0f, 0f, 0f, -scale.toFloat())
            }
            translateAnimation.interpolator = CycleInterpolator(2f)
            translateAnimation.duration = 300
            focused.startAnimation(translateAnimation)
        }
        if (onChildFocusNoChangeListener != null) {
            handledByApp = onChildFocusNoChangeListener!!.onFocusNoChange(focused, direction)
        }
        return handledByApp
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // A true result from the listener consumes the event, so the default dispatch never sees
        // it.
        if (dispatchKeyEventListener != null && dispatchKeyEventListener!!.dispatchKeyEvent(event)) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun focusSearch(focused: View, direction: Int): View? {
        val nextFocused = super.focusSearch(focused, direction)
        // The shake's result is ignored here; the search result is still returned, even when it is
        // null.
        if (nextFocused == null || nextFocused === focused) {
            onItemLongClick(focused, direction)
        }
        return nextFocused
    }

    override fun addFocusables(views: ArrayList<View>, direction: Int, focusableMode: Int) {
        super.addFocusables(views, direction, focusableMode)
    }

    fun setDispatchKeyEventListener(dispatchKeyEventListener: DispatchKeyEventListener?) {
        this.dispatchKeyEventListener = dispatchKeyEventListener
    }

    fun setOnChildFocusNoChangeListener(onChildFocusNoChangeListener: TvLinearLayout.OnChildFocusNoChangeListener?) {
        this.onChildFocusNoChangeListener = onChildFocusNoChangeListener
    }

    interface DispatchKeyEventListener {
        /**
         * Called before this layout dispatches a key event.
         *
         * @param event The key event.
         *
         * @return boolean Return true if this event was consumed.
         */
        fun dispatchKeyEvent(event: KeyEvent): Boolean
    }

    private fun enableChildDrawingOrder() {
        setChildrenDrawingOrderEnabled(true)
    }

    /**
     * Widened to public because the ViewGroup method is protected.
     */
    public override fun setChildrenDrawingOrderEnabled(enabled: Boolean) {
        super.setChildrenDrawingOrderEnabled(enabled)
    }

    override fun requestChildFocus(child: View, focused: View) {
        super.requestChildFocus(child, focused)
        // Rebuilt on every focus change: the focused branch is appended and every other child is
        // put in front. With three children and child 1 focused, the list becomes [2, 0, 1], so
        // child 1 is drawn last, on top.
        childDrawingOrder.clear()
        val size = childCount
        var i = 0
        while (i < size) {
            val next = getChildAt(i)
            if (next.hasFocus() || child === next) {
                childDrawingOrder.add(i)
            } else {
                childDrawingOrder.add(0, i)
            }
            i++
        }
    }

    override fun getChildDrawingOrder(childCount: Int, drawingPosition: Int): Int {
        return try {
            val position = childDrawingOrder[drawingPosition]
            position
        } catch (e: Exception) {
            drawingPosition
        }
    }

    init {
        enableChildDrawingOrder()
    }
}
