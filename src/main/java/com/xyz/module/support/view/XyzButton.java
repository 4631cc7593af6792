/*
 * A button that grows to 110% on both axes when it gains focus and returns to normal size when it
 * loses focus, animated over 300 ms with an overshoot. Each focus change cancels the running
 * animation before starting one from the current scale, so rapid changes never leave two
 * animations competing.
 */
package com.xyz.module.support.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

public class XyzButton extends AppCompatButton
{
    private ViewPropertyAnimatorCompat animator;
    private Interpolator interpolator = new OvershootInterpolator();

    public XyzButton(Context context)
    {
        super(context);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (animator != null)
        {
            // Cancelling keeps the old animation from finishing after the new target is set.
            animator.cancel();
        }
        animator = ViewCompat.animate(this);
        // Scale 1.1 on focus, so a 200 pixel wide button appears 220 pixels wide; 1.0 restores it.
        animator.scaleX(focused ? ANIMATION_TO_SCALE_X : ANIMATION_FROM_SCALE_X);
        animator.scaleY(focused ? ANIMATION_TO_SCALE_Y : ANIMATION_FROM_SCALE_Y);
        animator.setDuration(ANIMATION_DUR);
        // The overshoot briefly passes the target scale before settling on it.
        animator.setInterpolator(interpolator);
        animator.start();
    }

    private final static float ANIMATION_TO_SCALE_X = 1.1f;
    private final static float ANIMATION_TO_SCALE_Y = 1.1f;
    private final static float ANIMATION_FROM_SCALE_X = 1.0f;
    private final static float ANIMATION_FROM_SCALE_Y = 1.0f;
    private final static int ANIMATION_DUR = 300;

    public XyzButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public XyzButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}
