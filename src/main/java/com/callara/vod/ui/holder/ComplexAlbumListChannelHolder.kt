/*
 * Lays out one channel as a GridLayout; the item view itself is the grid. bindItem clears the
 * grid, picks the column count from the channel, may add a header cell with the channel name, then
 * hands the album list to renderAlbums. renderAlbums sets the grid's size and appends one
 * SvcAlbumView2 per album in auto-placed cells. columnCount is state that bindItem writes and
 * renderAlbums reads, so it must be set before renderAlbums runs.
 */
package com.callara.vod.ui.holder

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.gridlayout.widget.GridLayout
import com.callara.vod.base.DefaultItemHolder
import com.callara.vod.ui.widget.album.AbstractAlbumView
import com.callara.vod.ui.widget.album.SvcAlbumView2
import com.callara.vod.view.TvHorizontalGridView
import com.xyz.base.utils.Logger
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Channel
import kotlin.math.roundToInt

class ComplexAlbumListChannelHolder protected constructor(itemView: View) :
    DefaultItemHolder<Pair<Channel, List<Album>?>>(itemView),
    TvHorizontalGridView.OnItemFocusListener {

    /**
     * Written on each bind that has a non-null list, before renderAlbums reads it; it stays 0
     * until then.
     */
    private var columnCount: Int = 0
    private var rowCount: Int = 0
    private val gridLayout get() = itemView as GridLayout
    fun renderAlbums(albums: List<Album>) {
        // Rows are the album count divided by the columns, rounded to nearest: 6 albums in 3
        // columns give 2 rows, and 5 albums in 2 columns give 3 rows because 2.5 rounds up.
        rowCount = (1f * albums.size / columnCount).roundToInt()
        gridLayout.rowCount = rowCount
        gridLayout.columnCount = columnCount
        Logger.log("list size is " + albums.size + " column is " + columnCount + ",row is " + rowCount)
        for (album in albums) {
            val textView = TextView(context)
            textView.text = album.name
            textView.setBackgroundColor(-0x1)

            // UNDEFINED specs let GridLayout auto-place each cell in the next free slot, and the
            // column weight of 1 lets columns share spare width.
            val rowSpec = GridLayout.spec(GridLayout.UNDEFINED)
            val columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
            val view: AbstractAlbumView = SvcAlbumView2(context)
            view.setAlbum(album)
            val params: ViewGroup.MarginLayoutParams = GridLayout.LayoutParams(rowSpec, columnSpec)
            // Each album cell asks for a fixed width of 200 pixels.
            params.width = 200
            params.height = 0
            gridLayout.addView(view, params)
        }
    }

    override fun bindItem(data: Pair<Channel, List<Album>?>, position: Int) {
        // Clears views from any earlier bind so a reused holder does not pile up old cells; with a
        // null list the grid stays empty.
        gridLayout.removeAllViews()
        val channel = data.first
        val list = data.second
        if (list == null) return
        // The column count is the last two decimal digits of the channel's complexType
        // (categoryId), e.g. 1004 gives 4; 0 falls back to 1 column.
        columnCount = (channel.categoryId % 100).coerceAtLeast(1)
        // The header cell is created only when the subtitle is non-empty and the channel is
        // enabled.
        if (!TextUtils.isEmpty(channel.subtitle)) {
            Logger.log("column is " + columnCount)
            gridLayout.columnCount = columnCount

            if (channel.isEnabled) {
                val textView = TextView(context)
                textView.setBackgroundColor(-0x1)
                val rowSpec = GridLayout.spec(GridLayout.UNDEFINED)
                // It spans all columnCount columns, and since it is added before any album it
                // takes the whole first row.
                val columnSpec = GridLayout.spec(GridLayout.UNDEFINED, columnCount, 1f)
                val params: ViewGroup.MarginLayoutParams = GridLayout.LayoutParams(rowSpec, columnSpec)
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                gridLayout.addView(textView, params)
                textView.text = channel.name
            }
        }
        renderAlbums(list)
    }

    override fun onItemFocused(itemView: View, hasFocus: Boolean, position: Int) {

    }
}
