/*
 * A text view that resizes its compound drawables to sizes given in XML and tints them with the
 * text colours. The three-argument constructor reads drawableWidth and drawableHeight, wraps each
 * of the four compound drawables so it can take a tint list, applies the bounds and sets the
 * drawables back.
 */
package com.xyz.module.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.xyz.module.support.R;

public class SettableTextView extends AppCompatTextView
{
    private int drawableWidth;
    private int drawableHeight;

    public SettableTextView(Context context)
    {
        this(context, null);
    }

    /**
     * Bounds apply only when both sizes were given, since -1 means the attribute was missing. Null
     * slots are skipped.
     */
    private void applyBounds(int width, int height, Drawable... drawables)
    {
        for (Drawable drawable : drawables)
        {
            if (drawable != null && width != -1 && height != -1)
            {
                drawable.setBounds(0, 0, width, height);
            }
        }
    }


    public SettableTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SettableTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettableTextView);
        // Pixel size from a dimension, e.g. 24dp on a density-2 screen gives 48; -1 when absent.
        drawableWidth = a.getDimensionPixelSize(R.styleable.SettableTextView_drawableWidth, -1);
        drawableHeight = a.getDimensionPixelSize(R.styleable.SettableTextView_drawableHeight, -1);

        final Drawable[] drawables = new Drawable[getCompoundDrawables().length];

        for (int i = 0; i < getCompoundDrawables().length; i++)
        {
            Drawable d = getCompoundDrawables()[i];
            if (d != null)
            {
                drawables[i] = DrawableCompat.wrap(d);
                // The tint follows the text colour state list, so the drawables change colour
                // along with pressed or disabled text.
                DrawableCompat.setTintList(drawables[i], getTextColors());
            }
        }
        applyBounds(drawableWidth, drawableHeight, drawables);

        // Order is left, top, right, bottom, matching getCompoundDrawables. setCompoundDrawables
        // uses the bounds already set rather than intrinsic sizes.
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);

        a.recycle();
    }
}
