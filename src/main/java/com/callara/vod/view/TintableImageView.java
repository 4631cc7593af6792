/*
 * Recolours the image through a colour filter picked from an XML colour state list whenever the
 * view's drawable state changes, such as on focus or press.
 */
package com.callara.vod.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.callara.vodlib.R;

public class TintableImageView extends AppCompatImageView {

    private ColorStateList tintList;

    public TintableImageView(Context context) {
        // No attributes are read here, so tintList stays null and no filter is ever applied.
        super(context);
    }

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadTintAttributes(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadTintAttributes(context, attrs, defStyleAttr);
    }

    private void loadTintAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintableImageView, defStyle, 0);
        tintList = a.getColorStateList(R.styleable.TintableImageView_tintColorStateList);
        a.recycle();
    }

    private void applyTint() {
        // Uses the colour for the current state, or 0 if the list has none for it.
        setColorFilter(tintList.getColorForState(getDrawableState(), 0));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A non-stateful list is skipped here, so it never reaches the filter.
        if (tintList != null && tintList.isStateful())
            applyTint();
    }
}
