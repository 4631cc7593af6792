/*
 * List adapter that shows one title per item. Each title text comes from the item's
 * ItemTextProvider, given the context and the position.
 */
package com.callara.vod.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.appcompat.widget.AppCompatTextView
import com.callara.vodlib.R

class SettingsAdapter<out T : SettingsAdapter.ItemTextProvider>(list: List<T>) : BaseAdapter() {
    /**
     * Items are read by position, so a position outside the list throws.
     */
    private val recursive: List<T> = list

    override fun getItem(p0: Int): T = recursive[p0]

    override fun getItemId(p0: Int) = p0.toLong()

    override fun getCount(): Int = recursive.size

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses convertView when one is given. Otherwise it inflates the layout without attaching
        // it, sizing the row as match-parent width and wrap-content height.
        val returnView = convertView ?: LayoutInflater.from(parent.context).inflate(
            R.layout.item_simple_settings,
            parent,
            false
        ).apply {
            layoutParams = ViewGroup.LayoutParams(-1, -2)
        }
        val tvTitle = returnView.findViewById<AppCompatTextView>(R.id.tv_title)
        // Each call sets the text again, so reused views always show the current item.
        tvTitle.text = recursive[position].getItemText(parent.context,position)
        return returnView
    }

    /**
     * Implemented by items to supply their own display text for a position.
     */
    interface ItemTextProvider {
        fun getItemText(context: Context,position: Int): String
    }
}
