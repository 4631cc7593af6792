/*
 * Builds one focusable row for a setting item. The icon is picked from the item's category and the
 * title comes from the item. A row's selected state is stored as whether its icon is visible, so a
 * selected row shows the icon and an unselected row hides it. PopSettingWindow creates these rows
 * and flips isSelected so that only the chosen one is marked.
 */
package com.callara.vod.ui.widget

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.callara.vod.entity.setting.AbstractCategory
import com.callara.vod.entity.setting.AbstractItem
import com.callara.vodlib.R
import com.xyz.base.tvwidget.focusable.FocusableItemContainer

@SuppressLint("ViewConstructor")
class SimpleSettingsWindowItem(context: Context, val item: AbstractItem) : FocusableItemContainer(context) {

    private val ivIcon by lazy {
        findViewById<AppCompatImageView>(R.id.iv_icon)
    }
    private val tvTitle by lazy {
        findViewById<AppCompatTextView>(R.id.tv_title)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.item_simple_settings, this, true)
        setBackgroundResource(R.drawable.bg_focusable_round)
        isFocusable = true
        // The row takes focus and clicks itself, instead of its inner views.
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        enableFocusFrame(false)
        layoutTransition = LayoutTransition()
        (getChildAt(1) as ViewGroup).layoutTransition = LayoutTransition()
        // Any other category leaves the icon without an image set here.
        when (item.cat) {
            AbstractCategory.AUDIO_TRACK -> {
                ivIcon.setImageResource(R.drawable.ic_audio_track)
            }
            AbstractCategory.SUBTITLE_TRACK -> {
                ivIcon.setImageResource(R.drawable.ic_subtitles)
            }
            AbstractCategory.SCALE -> {
                ivIcon.setImageResource(R.drawable.ic_scale)
            }

            AbstractCategory.RATIO -> {
                ivIcon.setImageResource(R.drawable.ic_ratio)
            }

        }

        tvTitle.text = item.title()
        isSelected = item.selected
    }

    /**
     * Selection is read from the icon's visibility, and setSelected below does not call super, so
     * the view's own selected flag is not changed by it.
     */
    override fun isSelected(): Boolean {
        return ivIcon.visibility == View.VISIBLE
    }

    override fun setSelected(selected: Boolean) {
        ivIcon.visibility = if (selected) View.VISIBLE else View.GONE
    }
}
