/*
 * Draws a drawable as an inline text span with side padding proportional to scale. getSize
 * reserves the width and adjusts the line's font metrics, and draw centers the icon vertically in
 * the resulting line box.
 */
package com.callara.vod.ui.activity

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

internal class BackToFilterSpan(private val scale: Float, drawable: Drawable) : ImageSpan(drawable) {

   override fun draw(
      canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float,
      top: Int, y: Int, bottom: Int, paint: Paint
   ) {
      val b: Drawable = drawable
      canvas.save()
      val fmPaint = paint.fontMetricsInt
      // Centers the icon in the line height minus leading. For example, a 60px line, a 40px icon
      // and 0 leading give 10, and a negative result is clamped to 0.
      var transY = (((bottom - top) - b.bounds.height() - fmPaint.leading) / 2).toInt()
      if (transY <= 0) {
         transY = 0
      }
      // With scale 0.5, the icon starts a quarter of its width to the right of x.
      canvas.translate(x + b.bounds.width() * scale / 2, transY.toFloat())
      b.draw(canvas)
      canvas.restore()
   }

   override fun getSize(
      paint: Paint, text: CharSequence, start: Int, end: Int,
      fm: Paint.FontMetricsInt?
   ): Int {
      val drawable = drawable
      val rect: Rect = drawable.bounds
      if (fm != null) {
         val fmPaint = paint.fontMetricsInt
         val fontHeight = fmPaint.bottom - fmPaint.top
         val drHeight = rect.bottom - rect.top
         // For example, a 40px icon and a 32px font give top -28 and bottom 12.
         fm.top = -drHeight / 2 - fontHeight / 4
         fm.bottom = drHeight / 2 - fontHeight / 4
      }
      // The reserved width is the icon width times (1 + scale), so a 40px icon with scale 0.5
      // takes 60px.
      return (rect.width() * (scale + 1)).toInt()
   }
}
