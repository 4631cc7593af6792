/*
 * Renders a settings menu row with a title and an optional icon, and mirrors a selected flag onto
 * the views. bindItem uses the item's own selected value for both views. applyState reads a
 * "playing" flag from the list state bundle and changes only the title.
 */
package com.callara.vod.ui.holder

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.callara.vod.base.DefaultItemHolder
import com.callara.vod.entity.setting.AbstractItem
import com.callara.vodlib.R
import com.xyz.base.app.adapter.ListItemState

class TextSettingItemHolder(parent: ViewGroup) :
    DefaultItemHolder<AbstractItem>(parent, R.layout.item_menu_setting) {

    private val title: AppCompatTextView by lazy {
        itemView.findViewById(R.id.tv_title)
    }

    private val icon: AppCompatImageView by lazy {
        itemView.findViewById(R.id.iv_icon)
    }

    override fun applyState(state: ListItemState) {
        // A bundle without the "playing" key counts as not playing.
        val playing = state.getBundle().getBoolean("playing", false)
        title.isSelected = playing
    }

    override fun bindItem(data: AbstractItem, position: Int) {
        title.text = data.title()
        val drawable = data.icon
        // With no drawable the icon is GONE, so the row collapses to just the title.
        if (drawable != null) {
            icon.visibility = View.VISIBLE
            icon.setImageDrawable(drawable)
        } else {
            icon.visibility = View.GONE
        }
        setSelectedState(data.selected)
    }

    fun isSelectedState(): Boolean {
        // This is true only when both views are selected. After applyState has selected only the
        // title, it returns false.
        return title.isSelected && icon.isSelected
    }

    fun setSelectedState(selected: Boolean) {
        title.isSelected = selected
        icon.isSelected = selected
    }
}
