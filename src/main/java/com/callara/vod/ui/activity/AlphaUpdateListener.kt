/*
 * Fades a drawable in on each animation frame by scaling the animator's fraction to an alpha of
 * 0–255 and redrawing.
 */
package com.callara.vod.ui.activity

import android.animation.ValueAnimator
import android.graphics.drawable.Drawable

internal class AlphaUpdateListener constructor(private val drawable: Drawable) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val fraction = animation.animatedFraction
        // Truncation applies, so a fraction of 0.5 gives 127.5, stored as 127.
        drawable.alpha = (255 * fraction).toInt()
        drawable.invalidateSelf()
    }
}
