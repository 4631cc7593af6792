/*
 * A full-screen, focusable window that lists the target's trailers. Each show() clears the
 * container and builds one TrailerItem for each entry in target.trailers, so the list follows the
 * current data. It then centers the window on target.anchor. Clicking a row passes that row's
 * episode to target.startPlayTrailer.
 */
package com.callara.vod.ui.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.callara.vod.base.BaseWindow
import com.callara.vod.base.IBaseMarker
import com.callara.vodlib.R
import com.xyz.module.vod.album.Album2

class TrailerWindow(context: Context, target: TrailerWindow.TrailerWindowTarget) :
    BaseWindow<TrailerWindow.TrailerWindowTarget>(context, target, R.layout.layout_trailer_window) {

    private val list: LinearLayout by lazy { contentView.findViewById<LinearLayout>(R.id.ll_trailer_container) }

    init {
        // layout_width="match_parent"
        // layout_height="match_parent"
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true

    }

    override fun delayOfDismiss(): Long {
        return -1
    }

    override fun show() {

        list.removeAllViews()
        target.trailers.map {
            TrailerItem(context).also { item ->
                item.setTrailer(it)

                item.setOnClickListener {
                    // trailerSource was set by setTrailer just above, so the !! holds.
                    target.startPlayTrailer(item.trailerSource!!)
                }
            }
        }.forEach {
            list.addView(it)
        }


        showAtLocation(target.anchor, Gravity.CENTER, 0, 0)

    }

    /**
     * What the window needs from its host: where to anchor, which trailers to list and how to
     * start one.
     */
    interface TrailerWindowTarget : IBaseMarker {
        val anchor: View
        val trailers: List<Album2.Episode>
        fun startPlayTrailer(episode: Album2.Episode)
    }
}
