/*
 * Draws itself and its children normally, then draws its background again over them through a
 * horizontal alpha gradient. In an offscreen layer the background is redrawn and masked with
 * DST_IN by a gradient that runs from transparent through 75% to opaque black. On restore, the
 * background therefore hides the content fully at the end side and not at all at the start side.
 * The gradient and transfer mode are cached in fields and reused across frames.
 */
package com.callara.vod.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaskFrameLayout extends FrameLayout {

    private PorterDuffXfermode xfermode;
    private LinearGradient gradient;
    private final Rect gradientBounds = new Rect();
    private Paint paint;
    /**
     * Gradient endpoints as fractions of the background bounds. The defaults (0,0) to (1,0) run
     * left to right, so the gradient is horizontal.
     */
    private float endXFraction;
    private float endYFraction;
    private float startXFraction;
    private float startYFraction;

    public MaskFrameLayout(Context context) {
        this(context, null);
    }

    public MaskFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        startXFraction = 0.0f;
        startYFraction = 0.0f;
        endXFraction = 1.0f;
        endYFraction = 0.0f;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);


        // A background must be set, since getBackground() is used in this method without a check.
        int saveCount = canvas.saveLayer(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint, Canvas.ALL_SAVE_FLAG);
        //先绘制背景
        getBackground().draw(canvas);

        int startColor = Color.parseColor("#00000000");
        int center = Color.parseColor("#BF000000");
//        100%
//        85%	D9
//        75%	BF
//        65%	A6
//        50%	80
//        35%	59
//        20%	33
//        15%	26
//        10	1A
        int endColor = Color.parseColor("#ff000000");

        // The gradient is built from the background bounds, and rebuilt when they change.
        if (gradient == null || !gradientBounds.equals(getBackground().getBounds())) {
            gradientBounds.set(getBackground().getBounds());
            // With null positions the three colours are spaced evenly. For a background 1000 px
            // wide, the gradient is transparent at x 0, BF at x 500 and opaque at x 1000.
            gradient = new LinearGradient(getBackground().getBounds().width() * startXFraction,
                    getBackground().getBounds().height() * startYFraction,
                    getBackground().getBounds().width() * endXFraction,
                    getBackground().getBounds().height() * endYFraction,
                    new int[]{startColor, center, endColor},
                    null,
                    Shader.TileMode.CLAMP);
        }

        paint.setShader(gradient);
        if (xfermode == null)
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);


        canvas.drawRect(getBackground().getBounds(), paint);

        canvas.restoreToCount(saveCount);
        // Clears the mask settings so the paint handed to saveLayer on the next draw carries no
        // shader or transfer mode.
        paint.setXfermode(null);



        paint.setShader(null);
    }

}
