/*
 * Shows one episode's short name in a text view whose selected state marks the playing episode.
 * That state is set from the episode when the item is bound and from the "playing" flag of a later
 * list state.
 */
package com.callara.vod.ui.holder

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.callara.vod.base.DefaultItemHolder
import com.callara.vod.view.MarqueeTextView
import com.callara.vodlib.R
import com.xyz.base.app.adapter.ListItemState
import com.xyz.module.vod.album.Album2.Episode

class EpisodeItemHolder(parent: ViewGroup) :
    DefaultItemHolder<Episode>(parent, R.layout.item_episode) {

    private val tvEpisode by lazy { itemView.findViewById<AppCompatTextView>(R.id.tv_episode) }

    override fun applyState(state: ListItemState) {
        val playing = state.getBundle().getBoolean("playing", false)
        tvEpisode.isSelected = playing
    }

    override fun bindItem(data: Episode, position: Int) {
        tvEpisode.text = data.shortName
        tvEpisode.isSelected = data.isPlaying
        // The listener is replaced on each bind. It turns the marquee on only while the item has
        // focus, and the safe call skips it when no tv_episode view is found.
        itemView.setOnFocusChangeListener { v, hasFocus ->
            val tv = v.findViewById<MarqueeTextView>(R.id.tv_episode)
            tv?.setMarqueeEnabled(hasFocus)
        }
    }

}
