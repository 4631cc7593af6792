/*
 * Draws the focused child after its siblings so it paints on top, and shakes a child when focus
 * cannot leave it. requestChildFocus rebuilds the drawing order that getChildDrawingOrder reads.
 * Both focusSearch and an inner TvHorizontalGridView walking its ancestors call onItemLongClick
 * when a focus move is blocked.
 */
package com.callara.vod.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.callara.vodlib.R;

import java.util.ArrayList;
import java.util.List;

public class TvRelativeLayout extends RelativeLayout implements OnItemLongClickListener {

    private List<Integer> drawingOrder = new ArrayList<>();
    private TvLinearLayout.OnChildFocusNoChangeListener noChangeListener;
    private long lastAnimationTime;

    public TvRelativeLayout(Context context) {
        super(context);
        initDrawingOrder();
    }

    public TvRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawingOrder();
    }

    public TvRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawingOrder();
    }

    private void initDrawingOrder() {
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    public boolean onItemLongClick(View v, int direction) {
        long now = System.currentTimeMillis();
        // Calls within 50 ms of the last accepted one return true at once, so rapid repeats
        // neither restart the shake nor reach the listener.
        if(now - lastAnimationTime < 50)
            return true;
        lastAnimationTime = now;

        if (null == v.getAnimation()) {
            final int offset = getResources().getDimensionPixelOffset(R.dimen.px12);
            TranslateAnimation animation;
            switch (direction) {
                // The shake starts toward the side opposite the blocked direction, and
                // CycleInterpolator(2) swings it back and forth twice over 300 ms, ending at rest;
                // other directions shake vertically like FOCUS_DOWN.
                case View.FOCUS_LEFT:
                    animation = new TranslateAnimation(0, offset, 0, 0);
                    break;
                case View.FOCUS_RIGHT:
                    animation = new TranslateAnimation(0, -offset, 0, 0);
                    break;
                case View.FOCUS_UP:
                    animation = new TranslateAnimation(0, 0, 0, offset);
                    break;
                case View.FOCUS_DOWN:
                    animation = new TranslateAnimation(0, 0, 0, -offset);
                    break;
                default:
                    animation = new TranslateAnimation(0,0, 0, -offset);
                    break;
            }
            animation.setInterpolator(new CycleInterpolator(2));
            animation.setDuration(300);
            v.startAnimation(animation);
        }
        // Returns the listener's answer, or false with no listener; TvHorizontalGridView stops its
        // ancestor walk on true.
        return noChangeListener != null && noChangeListener.onFocusNoChange(v, direction);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View newFocus = super.focusSearch(focused, direction);
        if (newFocus == null || newFocus.equals(focused)) {
            onItemLongClick(focused, direction);
        }
        return newFocus;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int order;
        try {
            // Falls back to the natural index when the list has no entry for i, for example before
            // any child has taken focus.
            order = drawingOrder.get(i);
        } catch (Exception e) {
            order = i;
        }
        return order;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);

        // Focused children are appended and all others pushed to the front; with three children
        // and child 1 focused, the list becomes [2, 0, 1], so child 1 draws last.
        drawingOrder.clear();
        for (int c = 0; c < getChildCount(); c++) {
            View child1 = getChildAt(c);
            if (child1.hasFocus() || child.equals(child1))
                drawingOrder.add(c);
            else
                drawingOrder.add(0, c);
        }
    }

    public void setOnChildFocusNoChangeListener(TvLinearLayout.OnChildFocusNoChangeListener l) {
        this.noChangeListener = l;
    }
}
