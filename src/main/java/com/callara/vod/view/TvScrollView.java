/*
 * Before each arrow-key scroll, finds the view that focus will move to and hands it, with the
 * target rectangle, to an optional listener when the scroll distance is computed.
 */
package com.callara.vod.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.View;
import android.widget.ScrollView;

public class TvScrollView extends ScrollView {

    private OnComputeScrollDeltaListener computeScrollListener;
    private View nextFocusView;

    public TvScrollView(Context context) {
        this(context, null);
    }

    public TvScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TvScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean arrowScroll(int direction) {
        View currentFocus = findFocus();
        // A focused scroll view is treated as having no focused descendant, so the search starts
        // from no view.
        if (currentFocus == this)
            currentFocus = null;

        // Null when no candidate exists; the value persists until the next arrowScroll, so deltas
        // computed for other reasons receive it too.
        nextFocusView = FocusFinder.getInstance().findNextFocus(this, currentFocus, direction);

        return super.arrowScroll(direction);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        if (computeScrollListener != null) {
            computeScrollListener.onComputeScrollDelta(rect, nextFocusView);
        }
        return super.computeScrollDeltaToGetChildRectOnScreen(rect);
    }

    public interface OnComputeScrollDeltaListener {
        void onComputeScrollDelta(Rect rect, View nextFocus);
    }

    public void setOnComputeScrollDeltaToGetChildRectOnScreenListener(OnComputeScrollDeltaListener l) {
        computeScrollListener = l;
    }
}
