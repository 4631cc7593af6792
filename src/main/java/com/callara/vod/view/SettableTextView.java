/*
 * Sizes and tints a text view's compound drawables. The constructor reads an optional width,
 * height and tint from XML, wraps each of the four drawables so the tint applies, sets their
 * bounds and reinstalls them. Later setTextSize calls resize every drawable to a square matching
 * the new text size.
 */
package com.callara.vod.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.callara.vodlib.R;

public class SettableTextView extends AppCompatTextView {
    public SettableTextView(Context context) {
        this(context, null);
    }

    private void setDrawableSize(int width, int height, Drawable... drawables) {
        for(Drawable drawable: drawables) {
            // -1 is the attribute default, so a missing width or height leaves that drawable's
            // bounds untouched.
            if (drawable != null && width != -1 && height != -1)
                drawable.setBounds(0, 0, width, height);
        }
    }

    private void applyDrawableSize(int width, int height) {
        final Drawable[] compoundDrawables = getCompoundDrawables();
        setDrawableSize(width, height, compoundDrawables);
        // setCompoundDrawables keeps the bounds just set, where the intrinsic-bounds variant would
        // reset them.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Converts the size to pixels for a square: 16 sp at a scaled density of 2 gives 32, so
        // each drawable becomes 32 by 32.
        final int px = (int) TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        applyDrawableSize(px, px);
    }

    public SettableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettableTextView);

        final int intrinsicWidth = a.getDimensionPixelSize(R.styleable.SettableTextView_drawableWidth, -1);
        final int intrinsicHeight = a.getDimensionPixelSize(R.styleable.SettableTextView_drawableHeight, -1);

        ColorStateList tint = a.getColorStateList(R.styleable.SettableTextView_drawableTint);
        // Without a tint attribute the drawables follow the text colour state list.
        if(tint == null)
            tint = getTextColors();

        final Drawable[] compoundDrawables = getCompoundDrawables();
        final Drawable[] tintedDrawables = new Drawable[4];
        for (int i = 0; i < compoundDrawables.length; i++) {
            Drawable drawable = compoundDrawables[i];
            if (drawable != null) {
                // The tint is set on the wrapped drawable, and that wrapped instance is what gets
                // stored and installed, not the original.
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTintList(drawable, tint);
            }
            tintedDrawables[i] = drawable;
        }

        setDrawableSize(intrinsicWidth, intrinsicHeight, tintedDrawables);
        setCompoundDrawables(tintedDrawables[0], tintedDrawables[1], tintedDrawables[2], tintedDrawables[3]);

        a.recycle();
    }
}
