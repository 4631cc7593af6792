/*
 * Extends the Leanback vertical grid for D-pad use. While attached, it turns global focus changes
 * into per-item and per-row gain and loss callbacks, deriving rows from the adapter position and
 * numColumns. When scrolling comes to rest, load-more listeners fire once the last adapter item
 * has a view holder. Key handling drops fast repeats, and when a press ends without focus moving
 * inside the grid, it passes the direction to parent OnItemLongClickListeners such as
 * TvLinearLayout. A focus change that leaves the grid unfocused resumes paused Glide requests.
 */
package com.callara.vod.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.util.ArrayList

class TvVerticalGridView @JvmOverloads constructor(
    context: Context, 
    attrs: AttributeSet? = null, 
    defStyleAttr: Int = 0
) : VerticalGridView(context, attrs, defStyleAttr), ViewTreeObserver.OnGlobalFocusChangeListener {

    private val childFocusChangedListeners = ArrayList<OnChildFocusChangedListener>()
    private val lineFocusChangedListeners = ArrayList<OnLineFocusChangedListener>()
    private val loadMoreListeners = ArrayList<OnLoadMoreListener>()
    private val scrollIdleListener = ScrollIdleListener()

    /**
     * Event time of the last key event that the repeat throttle let through.
     */
    private var lastKeyEventTime = 0L
    /**
     * Starts at 1; setNumColumns updates it one main-loop pass late.
     */
    private var numColumns = 1
    /**
     * Rows last reported as gaining focus and, on the next line, losing focus; -1 means none has
     * been reported since the last reset.
     */
    private var focusedRowIndex = -1
    private var lastLineIndex = -1
    /**
     * Cleared on each key down and set by requestChildFocus; if it is still false on key up, focus
     * did not move inside the grid.
     */
    private var keyEventHandled = false
    private var onFocusSearchListener: OnFocusSearchListener? = null

    init {
        isFocusSearchDisabled = false
        resetRowTracking()
        accessibilityDelegate = null
        itemAnimator = null
    }

    fun setOnFocusSearchListener(onFocusSearchListener: OnFocusSearchListener) {
        this.onFocusSearchListener = onFocusSearchListener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Both are removed again on detach, so callbacks arrive only while the grid is attached.
        viewTreeObserver.addOnGlobalFocusChangeListener(this)
        addOnScrollListener(scrollIdleListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewTreeObserver.removeOnGlobalFocusChangeListener(this)
        removeOnScrollListener(scrollIdleListener)
    }

    fun addChildFocusChangedListener(listener: OnChildFocusChangedListener) {
        if (!childFocusChangedListeners.contains(listener)) {
            childFocusChangedListeners.add(listener)
        }
    }

    fun addChildFocusChangedListener(listener: (View?, Boolean, Int) -> Unit) {
        addChildFocusChangedListener(OnChildFocusChangedListener { view, hasFocus, position ->
            listener(view, hasFocus, position)
        })
    }

    fun addLineFocusChangedListener(listener: OnLineFocusChangedListener) {
        if (!lineFocusChangedListeners.contains(listener)) {
            lineFocusChangedListeners.add(listener)
        }
    }

    fun addLineFocusChangedListener(listener: (Int, Boolean, Boolean, View?, Boolean) -> Unit) {
        addLineFocusChangedListener(OnLineFocusChangedListener { rowIndex, isFirstRow, isLastRow, view, hasFocus ->
            listener(rowIndex, isFirstRow, isLastRow, view, hasFocus)
        })
    }

    fun addLoadMoreListener(listener: OnLoadMoreListener) {
        if (!loadMoreListeners.contains(listener)) {
            loadMoreListeners.add(listener)
        }
    }

    fun addLoadMoreListener(listener: () -> Unit) {
        // Unlike the other add methods, this one skips the duplicate check, and the wrapper is not
        // returned, so it cannot be passed to removeLoadMoreListener.
        loadMoreListeners.add(OnLoadMoreListener { listener() })
    }

    fun removeLineFocusChangedListener(listener: OnLineFocusChangedListener) {
        if (lineFocusChangedListeners.contains(listener)) {
            lineFocusChangedListeners.remove(listener)
        }
    }

    fun removeLoadMoreListener(listener: OnLoadMoreListener) {
        if (loadMoreListeners.contains(listener)) {
            loadMoreListeners.remove(listener)
        }
    }

    private fun loadMoreIfNeeded() {
        if (hasLoadedLastItem()) {
            notifyLoadMore()
        }
    }

    private fun resetRowTracking() {
        focusedRowIndex = -1
        lastLineIndex = -1
    }

    fun hasLoadedLastItem(): Boolean {
        val itemCount = adapter?.itemCount ?: 0
        // No adapter or no items counts as fully loaded, so each idle scroll then notifies; with
        // 20 items, this is true once position 19 has a view holder.
        return itemCount == 0 || findViewHolderForAdapterPosition(itemCount - 1) != null
    }

    private fun isDescendant(view: View): Boolean {
        var parent = view.parent
        var found = false
        while (parent != null) {
            if (parent == this) {
                found = true
            }
            parent = parent.parent
        }
        return found
    }

    private fun onFocusLeftGrid() {
    }

    // Walks up the parents until one of them handles the unmoved focus.
    private fun dispatchFocusDirection(view: View, keyCode: Int) {
        // Parents that are not an OnItemLongClickListener are skipped; keyCode carries a
        // View.FOCUS_ direction.
        var vp = parent
        while (vp != null) {
            if (vp is OnItemLongClickListener && vp.onItemLongClick(view, keyCode)) {
                break
            }
            vp = vp.parent
        }
    }

    private fun notifyChildFocusChanged(view: View, hasFocus: Boolean, position: Int) {
        try {
            // With 4 columns, position 9 is row 2; with 12 items that row is the last, since 12 <=
            // 3 * 4, and with 13 items it is not.
            val rowIndex = position / numColumns
            val isFirstRow = rowIndex == 0
            val isLastRow = adapter!!.itemCount <= (rowIndex + 1) * numColumns

            if (hasFocus) {
                if (focusedRowIndex != rowIndex) {
                    focusedRowIndex = rowIndex
                    notifyLineFocusChanged(rowIndex, isFirstRow, isLastRow, view, true)
                }
            } else {
                // When called from onGlobalFocusChanged, findFocus already returns the new focus,
                // so moving within one row reports no row loss.
                val focusedRow = findFocus()?.let { findContainingViewHolder(it) }?.let { it.layoutPosition / numColumns }
                if (lastLineIndex != rowIndex && focusedRow != rowIndex) {
                    lastLineIndex = rowIndex
                    notifyLineFocusChanged(rowIndex, isFirstRow, isLastRow, view, false)
                }
            }

            childFocusChangedListeners.forEach {
                it.onChildFocusChanged(view, hasFocus, position)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun notifyLineFocusChanged(rowIndex: Int, isFirstRow: Boolean, isLastRow: Boolean, view: View, hasFocus: Boolean) {
        lineFocusChangedListeners.forEach {
            it.onLineFocusChanged(rowIndex, isFirstRow, isLastRow, view, hasFocus)
        }
    }

    private fun notifyLoadMore() {
        loadMoreListeners.forEach {
            it.onLoadMore()
        }
    }

    @SuppressLint("RestrictedApi")
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Throttle fast key repeats
        if (event.repeatCount > 0 && event.eventTime - lastKeyEventTime < 96L) {
            return true
        }

        lastKeyEventTime = event.eventTime
        if (event.action == KeyEvent.ACTION_DOWN) {
            keyEventHandled = false
        } else if (KeyEvent.ACTION_UP == event.action) {
            // The direction goes to the parents first; super still handles the up event
            // afterwards.
            if (!keyEventHandled) {
                when (event.keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> dispatchFocusDirection(findFocus(), View.FOCUS_LEFT)
                    KeyEvent.KEYCODE_DPAD_RIGHT -> dispatchFocusDirection(findFocus(), View.FOCUS_RIGHT)
                    KeyEvent.KEYCODE_DPAD_UP -> dispatchFocusDirection(findFocus(), View.FOCUS_UP)
                    KeyEvent.KEYCODE_DPAD_DOWN -> dispatchFocusDirection(findFocus(), View.FOCUS_DOWN)
                }
            }
        }

        return super.dispatchKeyEvent(event)
    }

    override fun focusSearch(focused: View, direction: Int): View? {
        var result: View? = null
        return try {
            result = super.focusSearch(focused, direction)
            // Without a listener, the safe call skips its arguments and a null result is returned
            // as it is; with a listener, a null result makes !! throw and the catch returns null.
            // A non-null answer from the listener replaces the result.
            onFocusSearchListener?.onFocusSearchResult(focused, direction, result!!)?.let {
                result = it
            }
            result
        } catch (e: Exception) {
            e.printStackTrace()
            result
        }
    }

    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        val hasLayoutManager = layoutManager != null
        val hasFocusWithinGrid = hasFocus()
        if (hasLayoutManager && hasFocusWithinGrid) {
            // True when focus came from outside the grid or from nothing.
            val movedOutsideGrid = oldFocus == null || !isDescendant(oldFocus)
            if (movedOutsideGrid) {
                onFocusLeftGrid()
            }

            // The old item's loss is reported before the new item's gain, so row listeners see
            // leaving before entering.
            if (oldFocus != null) {
                val vh = findContainingViewHolder(oldFocus)
                if (vh != null) {
                    notifyChildFocusChanged(oldFocus, false, vh.layoutPosition)
                }
            }

            if (newFocus != null) {
                val vh = findContainingViewHolder(newFocus)
                if (vh != null) {
                    notifyChildFocusChanged(newFocus, true, vh.layoutPosition)
                }
            }
        } else {
            // Here the grid lacks focus or a layout manager. The old item's loss is still reported
            // if it was an item of this grid, and then tracking is cleared so the next entry fires
            // a fresh row gain.
            if (oldFocus != null) {
                findContainingViewHolder(oldFocus)?.let {
                    notifyChildFocusChanged(oldFocus, false, it.layoutPosition)
                }
            }
            resetRowTracking()
        }

        try {
            val glide = Glide.with(context)
            // Any error from Glide here is ignored.
            if (!hasFocus() && glide.isPaused) {
                glide.resumeRequests()
            }
        } catch (e: Exception) {
        }
    }

    override fun requestChildFocus(child: View?, focused: View?) {
        super.requestChildFocus(child, focused)
        keyEventHandled = true
    }

    override fun setNumColumns(num: Int) {
        // Until the posted task runs, row math still uses the old column count.
        post { numColumns = num }
        super.setNumColumns(num)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        try {
            // Layout exceptions are printed and not passed to the caller.
            super.onLayout(changed, l, t, r, b)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun interface OnLineFocusChangedListener {
        fun onLineFocusChanged(rowIndex: Int, isFirstRow: Boolean, isLastRow: Boolean, view: View, hasFocus: Boolean)
    }

    fun interface OnLoadMoreListener {
        fun onLoadMore()
    }

    fun interface OnFocusSearchListener {
        fun onFocusSearchResult(focused: View, direction: Int, result: View): View?
    }

    fun interface OnChildFocusChangedListener {
        fun onChildFocusChanged(view: View, hasFocus: Boolean, position: Int)
    }

    private inner class ScrollIdleListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Load-more is checked only when a scroll settles.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                loadMoreIfNeeded()
            }
        }
    }
}
