/*
 * Draws a bitmap that fades out vertically. The bitmap goes into an offscreen layer, then a black
 * gradient rectangle is drawn over it with DST_IN, which keeps each point of the bitmap only as
 * opaque as the gradient there.
 */
package com.callara.vod.ui.widget

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable

class GradientBitmapDrawable(resources: Resources, bitmap: Bitmap, private val start: Float, private val end: Float) :
    BitmapDrawable(resources, bitmap) {
    private val mPaint = Paint()
    private var mShader: LinearGradient? = null
    private var mShaderHeight = -1
    private var mXfermode: PorterDuffXfermode? = null
    override fun draw(canvas: Canvas) {
        // The separate layer limits DST_IN to this bitmap rather than to what is already on the
        // canvas.
        val coverLevel = canvas.saveLayer(
            bounds.left.toFloat(),
            bounds.top.toFloat(), bounds.right.toFloat(),
            bounds.bottom.toFloat(),
            null,
            Canvas.ALL_SAVE_FLAG
        )
        canvas.drawBitmap(bitmap, 0f, 0f, mPaint);
        val color1 = Color.parseColor("#00000000")
        val color2 = Color.parseColor("#BF000000")
        val color3 = Color.parseColor("#ff000000")

        if (mShader == null || mShaderHeight != bounds.height()) {
            mShaderHeight = bounds.height()
            // Runs from transparent at end×height to opaque at start×height, with the middle color
            // halfway between, and CLAMP extends the end colors beyond those points. With height
            // 400, start 0.2 and end 0.8, the bitmap is cleared from y 320 down and fully kept
            // above y 80.
            mShader = LinearGradient(
                0f,
                this.end * bounds.height(),
                0f,
                this.start * bounds.height(),
                intArrayOf(color1, color2, color3),
                null,
                Shader.TileMode.CLAMP
            )
        }
        mPaint.setShader(mShader)
        if (mXfermode == null) {
            mXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        }
        mPaint.setXfermode(mXfermode)
        canvas.drawRect(bounds, mPaint)
        canvas.restoreToCount(coverLevel)
        // Reset so the next frame's bitmap draw uses a plain paint.
        mPaint.setXfermode(null)
        mPaint.setShader(null)
    }

    companion object {
        private const val TAG = "GradientBitmapDrawable"
    }

}
