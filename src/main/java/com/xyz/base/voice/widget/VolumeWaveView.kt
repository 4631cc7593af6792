package com.xyz.base.voice.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.abs
import kotlin.math.sin

/**
 * A row of bars whose height follows the last volume (0..100); while animating the bars roll.
 */
class VolumeWaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF4FC3F7.toInt() }
    private var volume = 0
    private var phase = 0f
    var isAnimating = false
        private set
    private val tick = object : Runnable {
        override fun run() {
            phase += 0.4f
            invalidate()
            if (isAnimating) postDelayed(this, 50)
        }
    }

    fun setVolume(value: Int) {
        volume = value.coerceIn(0, 100)
        invalidate()
    }

    fun startAnim() {
        if (isAnimating) return
        isAnimating = true
        post(tick)
    }

    fun stopAnim() {
        isAnimating = false
        removeCallbacks(tick)
    }

    override fun onDetachedFromWindow() {
        stopAnim()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val bars = 24
        val step = width / bars.toFloat()
        val mid = height / 2f
        for (i in 0 until bars) {
            val amplitude = (0.1f + 0.9f * volume / 100f) * abs(sin(phase + i * 0.5f)) * mid
            val x = i * step + step / 4
            canvas.drawRect(x, mid - amplitude - 1, x + step / 2, mid + amplitude + 1, paint)
        }
    }
}
