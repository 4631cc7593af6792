/*
 * A single process-wide RecyclerView view pool that keeps up to 30 recycled views for the view
 * type equal to the hash of the album item path.
 */
package com.callara.vod.view

import androidx.recyclerview.widget.RecyclerView
import com.callara.vod.VodAppState

class SharedRecycledViewPool private constructor() : RecyclerView.RecycledViewPool() {

    companion object {
        @JvmField
        val instance = SharedRecycledViewPool()

        init {
            instance.setMaxRecycledViews(VodAppState.albumItemPath.hashCode(), 30)
        }
    }
}
