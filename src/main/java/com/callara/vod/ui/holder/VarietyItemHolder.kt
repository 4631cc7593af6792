/*
 * Shows one variety episode's short name and marks it selected when it is playing. The flag comes
 * from the Episode's isPlaying at bind or from the "playing" key in the list state bundle. Focus
 * on the row turns the marquee on the episode text on or off.
 */
package com.callara.vod.ui.holder

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.callara.vod.base.DefaultItemHolder
import com.callara.vod.view.MarqueeTextView
import com.callara.vodlib.R
import com.xyz.base.app.adapter.ListItemState
import com.xyz.module.vod.album.Album2.Episode

/**
 * 综艺专辑剧集 Holder.
 */
internal class VarietyItemHolder(parent: ViewGroup) : DefaultItemHolder<Episode>(parent, R.layout.item_variety_episode) {

    private val episodeText by lazy {
        itemView.findViewById<AppCompatTextView>(R.id.tv_variety_episode)
    }

    override fun applyState(state: ListItemState) {
        // A missing "playing" key reads as false, which clears the selection set by bindItem.
        val playing = state.getBundle().getBoolean("playing", false)
        episodeText.isSelected = playing
    }

    override fun bindItem(data: Episode, position: Int) {
        episodeText.text = data.shortName
        episodeText.isSelected = data.isPlaying
        // The view is looked up by the same id as episodeText, typed as MarqueeTextView. The safe
        // call skips the toggle when the lookup returns null.
        itemView.setOnFocusChangeListener { _, hasFocus ->
            itemView.findViewById<MarqueeTextView>(R.id.tv_variety_episode)?.setMarqueeEnabled(
                hasFocus
            )
        }
    }
}
