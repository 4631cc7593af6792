/*
 * Adds fixed spacing around the items of a RecyclerView: each item gets the same top and bottom,
 * mMiddle goes to the right of each item, mStart goes to the left of the first, and mEnd replaces
 * mMiddle on the last.
 */
package com.callara.vod.ui.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val mStart: Int, private val mMiddle: Int, private val mEnd: Int, private val mTop: Int, private val mBottom: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.top = mTop
        outRect.bottom = mBottom
        val position = parent.getChildAdapterPosition(view)
        // With a single item, position 0 is both the first and the last, so it gets mStart on the
        // left and mEnd on the right. These are left and right offsets, so they are not mirrored
        // for right-to-left layouts.
        if (position == 0) outRect.left = mStart
        outRect.right = mMiddle
        if (position == state.itemCount - 1) {
            outRect.right = mEnd
        }
    }
}
