/*
 * Opens the album player for the clicked episode, passing the album and the row's adapter position
 * as the starting episode.
 */
package com.callara.vod.ui.activity

import androidx.recyclerview.widget.RecyclerView
import com.xyz.base.app.adapter.StateRecyclerAdapter
import com.xyz.module.vod.album.Album2

class EpisodeClickListener(private val album: Album2) : StateRecyclerAdapter.ItemClickListener {

    override fun onClick(holder: RecyclerView.ViewHolder) {
        AlbumPlayerActivity.launch(album, holder.adapterPosition)
    }
}
