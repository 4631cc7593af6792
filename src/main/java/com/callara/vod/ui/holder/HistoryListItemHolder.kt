/*
 * Shows one day of watch history: a date label, a horizontal grid of AlbumItemHolder cards fed by
 * an inner adapter, and timeline lines above and below a dot. bindItem casts the untyped item to a
 * pair of date text and history list before binding.
 */
package com.callara.vod.ui.holder

import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.HorizontalGridView
import androidx.recyclerview.widget.RecyclerView
import com.callara.vod.base.DefaultItemHolder
import com.callara.vodlib.R
import com.xyz.module.vod.album.AlbumHistory

class HistoryListItemHolder(parent: ViewGroup) :
    DefaultItemHolder<Any>(parent, R.layout.item_history_list) {

    private val dateView by lazy { itemView.findViewById<TextView>(R.id.tv_history_date) }
    private val itemListView by lazy {
        itemView.findViewById<HorizontalGridView>(R.id.thgv_history_item_list)
    }
    private val timelineLine1 by lazy {
        itemView.findViewById<View>(R.id.v_timeline_line_1)
    }
    private val timelinePot by lazy {
        itemView.findViewById<View>(R.id.v_timeline_pot)
    }
    private val timelineLine2 by lazy {
        itemView.findViewById<View>(R.id.v_timeline_line_2)
    }

    override fun bindItem(data: Any, position: Int) {
        // Any item that is not such a Pair throws ClassCastException here.
        @Suppress("UNCHECKED_CAST")
        bindHistory(data as Pair<String, List<AlbumHistory>>, position)
    }

    fun bindHistory(data: Pair<String, List<AlbumHistory>>, position: Int) {
        dateView.text = data.first
        itemListView.horizontalSpacing = context.resources.getDimensionPixelSize(R.dimen.px12)
        // A new adapter is set on every bind, so the grid shows only this day's entries.
        itemListView.adapter = HistoryItemAdapter(data.second.toList())

        //时间轴线的装饰
        timelineLine1.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
        // The top line is hidden on the first row and the bottom line on the last, so the timeline
        // stops at both ends. With 3 rows, row 0 hides the top line, row 2 hides the bottom line,
        // and row 1 shows both.
        timelineLine2.visibility = if (position == getItemCount() - 1) View.INVISIBLE else View.VISIBLE
    }

    inner class HistoryItemAdapter(
        data: List<AlbumHistory>
    ) : RecyclerView.Adapter<AlbumItemHolder>() {

        private val items: List<AlbumHistory> = data

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            AlbumItemHolder(parent, 3, layoutOrientation = 0)

        override fun onBindViewHolder(holder: AlbumItemHolder, position: Int) {
            // Each card gets the list size along with its position.
            holder.bind(items[position], position, items.size)
        }

        override fun getItemCount() = items.size

    }
}
