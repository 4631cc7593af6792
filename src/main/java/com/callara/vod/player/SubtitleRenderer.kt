/*
 * Contract for a subtitle drawer tied to a view's window lifecycle, size and canvas, with a
 * listener notified when the renderer changes.
 */
package com.callara.vod.player

import android.graphics.Canvas

interface SubtitleRenderer {

    fun onAttachedToWindow()

    fun onDetachedFromWindow()

    fun setListener(listener: RendererListener?)

    fun setSize(width: Int, height: Int)

    fun draw(canvas: Canvas)

    fun interface RendererListener {
        fun onRendererChanged(render: SubtitleRenderer)
    }
}
