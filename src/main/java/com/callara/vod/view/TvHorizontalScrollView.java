/*
 * Lets a listener inspect the target rectangle each time the scroll view computes how far to
 * scroll to bring a child on screen.
 */
package com.callara.vod.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;

public class TvHorizontalScrollView extends HorizontalScrollView {

    private OnComputeScrollDeltaListener computeScrollListener;
    private View nextFocusView;

    public TvHorizontalScrollView(Context context) {
        this(context, null);
    }

    public TvHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TvHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        if (computeScrollListener != null) {
            // The listener runs before super with the same Rect instance, so any change it makes
            // to the rect alters the computed delta; the rect is then logged at verbose level.
            computeScrollListener.onComputeScrollDelta(rect, nextFocusView);
            Log.v("TvScrollView", rect.toShortString());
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
