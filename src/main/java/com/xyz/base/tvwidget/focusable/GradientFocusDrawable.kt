/*
 * Draws a diagonal highlight band across its bounds that sweeps once from the top-left corner to
 * the bottom-right corner when the owning view gains focus. onBoundsChange builds a
 * corner-to-corner gradient that is transparent at both ends and the given color in the middle.
 * onStateChange starts a ValueAnimator on focus gain and cancels it on focus loss. Each animation
 * frame stores the animated value in progress, and draw shifts the gradient by that value before
 * painting.
 */
package com.xyz.base.tvwidget.focusable

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

class GradientFocusDrawable(private var color: Int) : Drawable() {
    private var gradient: LinearGradient? = null
    private var progress: Float = 0f
    private var animator: ValueAnimator? = null
    private var focused: Boolean = false
    private val matrix = Matrix()
    private val paint = Paint()
    /**
     * Read only when an animation starts, so a change takes effect at the next focus gain.
     */
    private var duration: Int = 1000

    private val boundsRect = RectF()
    /**
     * Fraction of the gradient line that the visible band covers, centered on the middle.
     */
    private var spread = 0.8

    fun setDuration(duration: Int) {
        this.duration = duration
    }

    private fun drawGradientRect(canvas: Canvas) {
        canvas.save()
        // Progress -1 pushes the band one full width and height up-left, outside the bounds.
        // Progress 0 centers it, and 1 pushes it fully out at the bottom-right. With a 200-pixel
        // width, 0.5 gives a 100-pixel shift to the right.
        val offsetX = progress * bounds.width()
        val offsetY = progress * bounds.height()
        matrix.setTranslate(offsetX, offsetY)
        gradient?.setLocalMatrix(matrix)
        boundsRect.set(bounds)
        canvas.drawRoundRect(boundsRect, 0f, 0f, paint)
        canvas.restore()
    }

    private fun startAnimation() {
        animator?.cancel()
        // No repeat count is set, so the sweep runs once per focus gain.
        animator = ValueAnimator.ofFloat(-1f, 1f).also { anim ->
            anim.duration = duration.toLong()
            anim.addUpdateListener {
                progress = it.animatedValue as Float
                invalidateSelf()
            }
            anim.start()
        }
    }

    private fun stopAnimation() {
        animator?.cancel()
    }

    override fun draw(canvas: Canvas) {
        drawGradientRect(canvas)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun onBoundsChange(newBounds: Rect) {
        super.onBoundsChange(newBounds)
        val x1 = newBounds.left.toFloat()
        val y1 = newBounds.top.toFloat()
        val x2 = newBounds.right.toFloat()
        val y2 = newBounds.bottom.toFloat()
        val colors = intArrayOf(Color.TRANSPARENT, color, Color.TRANSPARENT)
        // With spread 0.8 the stops are 0.1, 0.5 and 0.9, and CLAMP keeps the area past either end
        // transparent.
        val positions = floatArrayOf((0.5 - spread / 2).toFloat(), 0.5f, (0.5 + spread / 2).toFloat())
        gradient = LinearGradient(x1, y1, x2, y2, colors, positions, Shader.TileMode.CLAMP)
        paint.shader = gradient
        invalidateSelf()
    }

    override fun isStateful(): Boolean = true

    override fun onStateChange(stateSet: IntArray): Boolean {
        val focused = stateSet.contains(android.R.attr.state_focused)
        // Only the unfocused-to-focused transition restarts the sweep, so other state changes
        // while focused leave a running sweep alone.
        if (!this.focused && focused) {
            this.focused = true
            startAnimation()
        } else if (!focused) {
            this.focused = false
            stopAnimation()
        }
        return super.onStateChange(stateSet)
    }
}
