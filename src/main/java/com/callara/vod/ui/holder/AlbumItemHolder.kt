/*
 * Item holder that builds one of several album view types from viewType, sizes it with one zero
 * dimension plus an aspect-ratio string, and binds an Album into it. orientation switches each
 * ratio between a wide and a tall shape. posterOrientation is passed through unchanged.
 */
package com.callara.vod.ui.holder

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import com.callara.vod.base.DefaultItemHolder
import com.callara.vod.ui.widget.album.AbstractAlbumView
import com.callara.vod.ui.widget.album.MoreAlbumView
import com.callara.vod.ui.widget.album.PopAlbumView
import com.callara.vod.ui.widget.album.RecordAlbumView
import com.callara.vod.ui.widget.album.SimpleAlbumView
import com.callara.vod.ui.widget.album.SvcAlbumView2
import com.xyz.module.vod.album.Album

class AlbumItemHolder(
    parent: ViewGroup,
    viewType: Int = -1,
    orientation: Int = 0,
    posterOrientation: Int = 0,
    layoutOrientation: Int = 1
) : DefaultItemHolder<Album>(
    // 通过比例布局约束高度
    (when (viewType) {
        0 -> SvcAlbumView2(parent.context)
        1 -> PopAlbumView(parent.context)
        -1, 2 -> SimpleAlbumView(parent.context)
        3 -> RecordAlbumView(parent.context)
        4 -> MoreAlbumView(parent.context)
        5 -> SimpleAlbumView(parent.context)
        6 -> SvcAlbumView2(parent.context)
        else -> SvcAlbumView2(parent.context)
    }).apply al@{
        // layoutOrientation 0 fixes the height to the parent and leaves the width at 0. Any other
        // value fixes the width and leaves the height at 0, for the ratio to set.
        layoutParams = when (layoutOrientation) {
            0 -> ViewGroup.LayoutParams(0, MATCH_PARENT)
            else -> ViewGroup.LayoutParams(MATCH_PARENT, 0)
        }
        // For example, viewType 5 with orientation 0 gives 16:9, and with any nonzero orientation
        // gives 9:16.
        constraintsRatio = when (viewType) {
            0, 2, 3, 4 -> if (orientation != 0)  "69:96" else "99:69"
            1 -> if (orientation != 0) "2:3" else "3:2"
            5 -> if (orientation != 0) "9:16" else "16:9"
            -1, 6 -> if (orientation != 0) "480:560" else "480:274"
            else -> if (orientation != 0)  "69:96" else "99:69"
        }
        albumPosterOrientation = posterOrientation
    }
) {
    override fun bindItem(data: Album, position: Int) {
        // Any throwable from the cast or from setAlbum is swallowed, so binding ends silently.
        try {
            (itemView as AbstractAlbumView).setAlbum(data)
        } catch (ignore: Throwable) {
        }
    }
}
