package com.callara.vod.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.callara.vodlib.R;

/**
 * A single-line text view whose marquee is switched on by the enableMarquee attribute.
 */
public class MarqueeTextView extends AppCompatTextView {

    private boolean focused;
    private boolean wasSelected = false;

    public MarqueeTextView(Context ctx) {
        this(ctx, null);
    }

    public MarqueeTextView(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public MarqueeTextView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.MarqueeTextView);
        setMarqueeEnabled(a.getBoolean(R.styleable.MarqueeTextView_enableMarquee, false));
        // Marquee scrolling only works on a single line.
        setSingleLine(true);
        a.recycle();
    }

    /**
     * Turns marquee scrolling on or off. When turned off, the earlier selection state is
     * restored and the text is ellipsized at the end.
     *
     * @param mode whether the text should scroll as a marquee
     */
    public void setMarqueeEnabled(boolean mode) {
        if (mode) {
            // Keep the caller's selection so it can be restored when the marquee is turned off.
            // The marquee only runs while the view is selected.
            wasSelected = isSelected();
            setSelected(true);
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
        } else {
            setSelected(wasSelected);
            setEllipsize(TextUtils.TruncateAt.END);
        }
        focused = mode;
    }

    // Reports the marquee state as focus so the marquee keeps running.
    @Override
    public boolean isFocused() {
        return focused;
    }

}
