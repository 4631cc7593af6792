package com.callara.vod.view

import android.view.View

/**
 * Told when focus cannot move on from [focused] in [direction] (a View.FOCUS_* value); the grids
 * walk up their parents until one returns true.
 */
interface OnItemLongClickListener {
    fun onItemLongClick(focused: View, direction: Int): Boolean
}
