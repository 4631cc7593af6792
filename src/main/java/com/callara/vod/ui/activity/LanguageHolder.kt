/*
 * Binds one row of the voice-language list. The row shows the language string in the shared
 * item_ime layout with its icon hidden, and the boolean "select" in the row state drives the
 * highlighted name and check mark. showSearchHint sets that flag.
 */
package com.callara.vod.ui.activity

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.callara.vodlib.R
import com.xyz.base.app.adapter.ItemViewHolder
import com.xyz.base.app.adapter.ListItemState
import com.xyz.base.utils.Logger

class LanguageHolder(parent: ViewGroup, context: ViewGroup, viewId: Int) :
    ItemViewHolder<String>(context, viewId) {

    override fun applyState(state: ListItemState) {
        super.applyState(state)
        val select = state.getBundle().getBoolean("select", false)
        Logger.log("select is $select")
        Logger.log("itemView.tv_ime_name. ${itemView.findViewById<AppCompatTextView>(
            R.id.tv_ime_name)}")
        itemView.findViewById<AppCompatTextView>(R.id.tv_ime_name).isSelected = select
        itemView.findViewById<AppCompatImageView>(R.id.iv_ime_selected).visibility = if (!select) View.GONE else View.VISIBLE
    }

    override fun bindItem(data: String, position: Int) {
        // Language rows have no icon, so the icon view is removed from the layout.
        itemView.findViewById<AppCompatImageView>(R.id.iv_ime_icon).visibility = View.GONE
        itemView.findViewById<AppCompatTextView>(R.id.tv_ime_name).text = data
    }

    companion object {
        /**
         * The same ViewGroup is passed to both constructor parameters; the activity uses this as
         * its languageItemFactory.
         */
        val factory: (ViewGroup) -> ItemViewHolder<String> = {
            LanguageHolder(it, it, R.layout.item_ime)
        }
    }
}
