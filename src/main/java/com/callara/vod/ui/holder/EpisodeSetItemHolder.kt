/*
 * Shows a range of episodes as a "first-last" label. It marks the range as checked when the range
 * holds the playing episode, or when a list state's "check" flag says so.
 */
package com.callara.vod.ui.holder

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.callara.vod.base.DefaultItemHolder
import com.callara.vodlib.R
import com.xyz.base.app.adapter.ListItemState
import com.xyz.module.vod.album.Album2.Episode
import java.util.Locale

class EpisodeSetItemHolder(parent: ViewGroup) :
    DefaultItemHolder<List<Episode>>(parent, R.layout.item_episode_set) {
    private val tvEpisodeSet by lazy {
        itemView.findViewById<AppCompatTextView>(R.id.tv_episode_set)
    }

    override fun bindItem(data: List<Episode>, position: Int) {
        if (data.isNotEmpty()) {
            val firstEp = data.first()
            val lastEp = data.last()
            // The label uses the seq of the first and last episode, so episodes 21 to 40 give
            // "21-40". An empty list keeps the previous text.
            tvEpisodeSet.text = String.format(
                Locale.getDefault(),
                "%d-%d",
                firstEp.seq,
                lastEp.seq
            )
        }
        updateChecked(false)
        // The return leaves bindItem at the first playing episode, so the range is checked if any
        // of its episodes is playing.
        data.forEach {
            if (it.isPlaying) {
                updateChecked(true)
                return
            }
        }
    }

    override fun applyState(state: ListItemState) {
        updateChecked(state.getBundle().getBoolean("check", false))
    }

    fun updateChecked(checked: Boolean) {
        tvEpisodeSet.isSelected = checked
        // The checked flag is also kept in the tag. setSelectedState changes only the selected
        // state and leaves the tag as it is.
        tvEpisodeSet.tag = checked

    }

    fun setSelectedState(selected: Boolean) {
        tvEpisodeSet.isSelected = selected
    }
}
