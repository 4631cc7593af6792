/*
 * A focusable row that shows one AbstractItem's title and a check icon that is visible only while
 * the item is selected. The selected state lives in the bound item, not in the view, so set() must
 * run before isSelected or setSelected is used.
 */
package com.callara.vod.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.callara.vod.entity.setting.AbstractItem
import com.callara.vodlib.R
import com.xyz.base.tvwidget.focusable.FocusableItemContainer
import kotlinx.android.synthetic.main.item_select.view.*

@SuppressLint("ViewConstructor")
class SubSettingItemTag @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FocusableItemContainer(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.item_select, this, true)
        attrs?.let { layoutParams = FocusableItemContainer.LayoutParams(context, it) }
        setBackgroundResource(R.drawable.bg_focusable_round)
        enableFocusFrame(false)
    }

    // Item bound by set(). It is lateinit, so calling isSelected or setSelected before set()
    // throws.
    lateinit var mSettingItem: AbstractItem
    override fun isSelected(): Boolean {
        return mSettingItem.selected
    }

    fun set(settingItem: AbstractItem) {
        mSettingItem = settingItem;
        this.iv_selected.visibility = if (settingItem.selected) View.VISIBLE else View.GONE
        tv_title.text = settingItem.title()
    }

    // Writes the new state into the item and then redraws from it, so the icon and isSelected stay
    // in step.
    override fun setSelected(selected: Boolean) {
        mSettingItem.selected = selected
        set(mSettingItem)
    }
}
