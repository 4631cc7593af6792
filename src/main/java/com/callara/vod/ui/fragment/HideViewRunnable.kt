/*
 * When run, sets the given overlay layout to GONE; setEmptyVisible posts it 2500 ms after hiding
 * begins.
 */
package com.callara.vod.ui.fragment

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

internal class HideViewRunnable(private val layout: ConstraintLayout) : Runnable {
    override fun run() {
        layout.setVisibility(View.GONE)
    }
}
