/*
 * Base for a selectable settings entry that carries a category code, an arbitrary payload and
 * selection flags, and gives adapter text as its title followed by the position.
 */
package com.callara.vod.entity.setting

import android.content.Context
import android.graphics.drawable.Drawable

import com.callara.vod.ui.adapter.SettingsAdapter.ItemTextProvider

abstract class AbstractItem : ItemTextProvider {

    abstract fun title(): String
    abstract val cat: Int
    abstract val payload: Any
    abstract var selected: Boolean
    abstract var selectAble: Boolean

    /**
     * For example, title "Speed" at position 2 yields "Speed 2".
     */
    override fun getItemText(context: Context, position: Int): String {
        return title() + " " + position
    }

    open val icon: Drawable? = null

    override fun toString(): String {
        return "AbstractItem(selected=$selected, payload=$payload, cat=$cat, selectAble=$selectAble)"
    }
}
