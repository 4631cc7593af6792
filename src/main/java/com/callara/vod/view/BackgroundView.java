/*
 * Cross-fades a full-screen background from one drawable to the next. Each set call moves the
 * shown drawable into the previous slot, stores the new one and restarts a ValueAnimator from 0 to
 * 1 over the given duration. Each animation tick stores the value in progress and invalidates the
 * view, and onDraw paints the previous drawable fading out beneath the current one fading in. Both
 * are stretched to the display size captured at construction, not to the view's own size.
 */
package com.callara.vod.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class BackgroundView extends View implements ValueAnimator.AnimatorUpdateListener {
    private ValueAnimator animator;
    private Drawable previousDrawable;
    private Drawable currentDrawable;
    /**
     * Fade position from 0 to 1. The previous drawable is drawn at alpha (1 - progress) * 255 and
     * the current one at progress * 255, so at 0.4 they get 153 and 102.
     */
    private float progress = 0.0f;
    private int duration;
    private Rect bounds;

    public BackgroundView(Context context) {
        super(context);
        initBounds();
    }

    private void initBounds() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        bounds = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBounds();
    }

    public BackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBounds();
    }

    /**
     * Any running fade is cancelled first so only one animator writes progress, and the new run
     * restarts progress at 0.
     */
    private void startAnimation() {
        if (animator != null)
            animator.cancel();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(this);
        animator.start();
    }

    public void setBitmapWithDuration(Bitmap newBitmap, int duration) {
        setDrawableWithDuration(new BitmapDrawable(getResources(), newBitmap), duration);
    }

    public void setDrawableWithDuration(Drawable drawable, int duration) {
        // The drawable dropped here is the one from two calls back, and its bitmap is recycled
        // unless the current or new drawable still shows it. A bitmap passed in must not be used
        // again once two newer drawables with other bitmaps have been set.
        Bitmap oldBitmap = bitmapOf(previousDrawable);
        if(oldBitmap != null && oldBitmap != bitmapOf(currentDrawable) && oldBitmap != bitmapOf(drawable))
        oldBitmap.recycle();
        previousDrawable = currentDrawable;
        currentDrawable = drawable;
        this.duration = duration;
        startAnimation();
    }

    private static Bitmap bitmapOf(Drawable d) {
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        try {
            // The animated value is turned into a string and parsed as a Float. If parsing fails,
            // progress keeps its last value but the view still redraws.
            progress = Float.valueOf(String.valueOf(animation.getAnimatedValue()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(previousDrawable != null) {
            previousDrawable.setAlpha((int) ((1 - progress) * 255));
            previousDrawable.setBounds(bounds);
            previousDrawable.draw(canvas);
        }
        if(currentDrawable != null) {
            currentDrawable.setAlpha((int) (progress * 255));
            currentDrawable.setBounds(bounds);
            currentDrawable.draw(canvas);
        }
    }

    @Override
    public void setBackground(Drawable background) {
        setDrawableWithDuration(background, 0);
    }


    public void setBackground(Bitmap background){
        setBitmapWithDuration(background, 0);
    }
}
