/*
 * Leanback horizontal grid that turns global focus changes into per-item and per-row callbacks and
 * reports when its last item is laid out. While attached, it listens to the view tree's focus
 * changes and to its own scroll state. When focus is inside the grid, each change is mapped to an
 * adapter position and then to a row, and row listeners hear only when that row differs from the
 * last one reported. Glide image requests are paused on key down and resumed on key up, or when
 * the grid no longer holds focus. Ancestors implementing OnItemLongClickListener are called when
 * focus cannot move on.
 */
package com.callara.vod.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class TvHorizontalGridView extends HorizontalGridView
        implements ViewTreeObserver.OnGlobalFocusChangeListener {

    private List<OnItemFocusListener> itemFocusListeners = new ArrayList<>();
    private List<OnScrollIdleListener> scrollIdleListeners = new ArrayList<>();
    private List<OnRowChangeListener> rowChangeListeners = new ArrayList<>();
    private ScrollStateListener scrollStateListener;
    /**
     * Divisor that turns an adapter position into the index this class reports as its row.
     */
    private int numRows = 1;
    /**
     * Last row reported for focus gained and for focus lost. -1 means none, so the next item of
     * any row is reported again.
     */
    private int focusedRow = -1;
    private int unfocusedRow = -1;
    /**
     * Event time of the last key event passed on to the grid.
     */
    private long lastKeyEventTime;

    public TvHorizontalGridView(Context context) {
        this(context, null);
    }

    public TvHorizontalGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TvHorizontalGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initState();
        setAccessibilityDelegate(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalFocusChangeListener(this);
        // Both listeners are added here and removed in onDetachedFromWindow, so the callbacks only
        // run while the grid is attached to a window.
        addOnScrollListener(scrollStateListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
        removeOnScrollListener(scrollStateListener);
    }

    private void notifyScrollIdleIfLastVisible() {
        if (isLastItemVisible())
            dispatchScrollIdle();
    }

    private void resetFocusedRows() {
        focusedRow = -1;
        unfocusedRow = -1;
    }

    @SuppressLint("RestrictedApi")
    private void initState() {
        scrollStateListener = new ScrollStateListener();
        setFocusSearchDisabled(false);
        resetFocusedRows();

        setAccessibilityDelegate(null);

        setItemAnimator(null);
    }

    /**
     * Walks every ancestor of child up to the root and is true if this grid appears anywhere in
     * that chain, so views nested deep inside items count.
     */
    private boolean isDescendantOf(View child) {
        ViewParent parent = child.getParent();
        boolean isDescendant = false;
        while (parent != null) {
            if (parent.equals(this))
                isDescendant = true;
            parent = parent.getParent();
        }
        return isDescendant;
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // When the search finds no view, or returns the focused view itself, focus cannot move on.
        // Each ancestor implementing OnItemLongClickListener is then offered the focused view and
        // direction, nearest first, until one returns true. The search result is returned
        // unchanged either way.
        View newFocus = super.focusSearch(focused, direction);
        if (newFocus == null || newFocus.equals(focused)) {
            ViewParent parent = getParent();
            while (parent != null) {
                if (OnItemLongClickListener.class.isAssignableFrom(parent.getClass())) {
                    boolean handled = ((OnItemLongClickListener) parent)
                            .onItemLongClick(focused, direction);
                    if (handled)
                        break;
                }
                parent = parent.getParent();
            }
        }
        return newFocus;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Runs only while this grid or a descendant holds focus and a layout manager exists.
        // Otherwise the row memory is cleared, so returning focus reports rows again.
        if (getLayoutManager() != null && hasFocus()) {
            // Focus came from nothing or from outside the grid, so it has just entered.
            if (oldFocus == null || !isDescendantOf(oldFocus))
                onFocusLeftGrid();

            if (oldFocus != null) {
                // The lost-focus callback runs before the gained-focus one, so listeners see the
                // old item leave before the new one arrives. Views not inside an item holder are
                // skipped.
                RecyclerView.ViewHolder holder = findContainingViewHolder(oldFocus);
                if (holder != null) {
                    dispatchItemFocus(oldFocus, false, holder.getAdapterPosition());
                }
            }

            if (newFocus != null) {
                RecyclerView.ViewHolder holder = findContainingViewHolder(newFocus);
                if(holder != null)
                    dispatchItemFocus(newFocus, true, holder.getAdapterPosition());
            }
        } else
            resetFocusedRows();
        // Resumes requests if they are paused while the grid has no focus, as when focus moved
        // away between a key down and its key up, which then reaches another view. Any exception
        // from Glide here is ignored.
        try {
            // if no focus then resume the Glide
            RequestManager with = Glide.with(getContext());
            if (!hasFocus() && with.isPaused())
                with.resumeRequests();
        } catch (Exception e) {

        }
    }

    private void onFocusLeftGrid() {
        notifyScrollIdleIfLastVisible();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down of a press pauses requests. Repeats while a key is held do not pause
        // again, and the up event resumes them.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            // pause the Glide
            Glide.with(getContext()).pauseRequests();
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            // Resume Glide requests
            Glide.with(getContext()).resumeRequests();
        }

        // A repeated event stamped earlier than the last passed-on event is consumed here and
        // never reaches the grid.
        if (event.getRepeatCount() > 0 && event.getEventTime() - lastKeyEventTime < 0)
            return true;
        lastKeyEventTime = event.getEventTime();
        return super.dispatchKeyEvent(event);
    }

    private void dispatchItemFocus(View view, boolean hasFocus, int pos) {
        // Any exception, including one from a missing adapter, is caught and printed, so a focus
        // change never throws out of the listener.
        try {

            // Example: with numRows 2, pos 5 gives row 2. With 6 items that is the last row, since
            // 6 <= (2 + 1) * 2, while pos 0 or 1 gives the first row.
            int row = pos / numRows;
            boolean isFirstRow = 0 == row;
            boolean isLastRow = getAdapter().getItemCount() <= (row + 1) * numRows;

            if (hasFocus) {
                // Gain and loss are tracked separately, so moving between items of one row reports
                // that row once for each direction, not on every move.
                if (focusedRow != row) {
                    focusedRow = row;
                    dispatchRowChange(row, isFirstRow, isLastRow, view, true);
                }
            } else {
                if (unfocusedRow != row) {
                    unfocusedRow = row;
                    dispatchRowChange(row, isFirstRow, isLastRow, view, false);
                }
            }

            // Item listeners hear every focus change, whether or not the row changed.
            for (OnItemFocusListener l : itemFocusListeners)
                l.onItemFocused(view, hasFocus, pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatchRowChange(int row, boolean isFirstRow, boolean isLastRow, View view, boolean hasFocus) {
        for (OnRowChangeListener l : rowChangeListeners) {
            l.onRowChanged(row, isFirstRow, isLastRow, view, hasFocus);
        }
    }

    private void dispatchScrollIdle() {
        for (OnScrollIdleListener l : scrollIdleListeners) {
            l.onScrollIdle();
        }
    }

    /**
     * Adding the same listener twice has no effect, and the add methods for the other two lists
     * behave the same way.
     */
    public void addOnItemFocusListener(OnItemFocusListener l) {
        if (!itemFocusListeners.contains(l))
            itemFocusListeners.add(l);
    }

    /**
     * True when there is no adapter, when it is empty, or when the last position currently has a
     * laid-out view holder.
     */
    boolean isLastItemVisible() {
        int itemCount = getAdapter() == null ? 0 : getAdapter().getItemCount();
        return itemCount == 0 || findViewHolderForAdapterPosition(itemCount - 1) != null;
    }

    public void removeOnItemFocusListener(OnItemFocusListener l) {
        if (itemFocusListeners.contains(l))
            itemFocusListeners.remove(l);
    }

    public void addOnScrollIdleListener(OnScrollIdleListener l) {
        if (!scrollIdleListeners.contains(l))
            scrollIdleListeners.add(l);
    }

    public void removeOnScrollIdleListener(OnScrollIdleListener l) {
        scrollIdleListeners.remove(l);
    }

    public void addOnRowChangeListener(OnRowChangeListener l) {
        if (!rowChangeListeners.contains(l))
            rowChangeListeners.add(l);
    }

    public void removeOnRowChangeListener(OnRowChangeListener l) {
        rowChangeListeners.remove(l);
    }

    @Override
    public void setNumRows(final int numRows) {
        // The field changes on a later message-loop turn, while the base class changes at once.
        // Focus callbacks in between still divide by the old count.
        post(new Runnable() {
            @Override
            public void run() {
                TvHorizontalGridView.this.numRows = numRows;
            }
        });
        super.setNumRows(numRows);
    }

    private class ScrollStateListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Each time scrolling stops, idle listeners are told if the last item is laid out, so
            // they may be told many times.
            if (newState == SCROLL_STATE_IDLE)
                notifyScrollIdleIfLastVisible();
        }

    }

    public interface OnRowChangeListener {
        void onRowChanged(int newRow, boolean isFirstRow, boolean isLastRow, View newFocus, boolean hasFocus);
    }

    public interface OnItemFocusListener {
        void onItemFocused(View view, boolean hasFocus, int pos);
    }

    public interface OnScrollIdleListener {
        void onScrollIdle();
    }
}
