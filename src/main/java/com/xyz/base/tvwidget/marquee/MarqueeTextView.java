/*
 * Single-line text view whose long text either scrolls as a marquee or ends in an ellipsis, chosen
 * from the enableMarquee attribute (default false) or later through setMarqueeEnabled.
 */
package com.xyz.base.tvwidget.marquee;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.xyz.base.tvwidget.R;

public class MarqueeTextView extends AppCompatTextView {

    private boolean marqueeEnabled;

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeTextView(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MarqueeTextView);

        setMarqueeEnabled(a.getBoolean(R.styleable.MarqueeTextView_enableMarquee,false));
        // Marquee ellipsizing only works on a single line, so the view is forced to one line in
        // both modes.
        setSingleLine(true);

        // Recycling hands the TypedArray back for reuse, so it must come after the attribute has
        // been read.
        a.recycle();
    }

    public void setMarqueeEnabled(boolean enableMarquee){
        marqueeEnabled = enableMarquee;
        if(marqueeEnabled){
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }else{
            setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    // Reporting "selected" keeps the marquee scrolling without real selection.
    @Override
    public boolean isSelected(){
        return marqueeEnabled;
    }
}
