/*
 * Item holder for a content indicator entry: a point and a title that show focus through their
 * activated state and selection through a bundle flag. Its key listener sends right-presses to a
 * view stored in the item's tag and consumes left-presses.
 */
package com.callara.vod.ui.holder

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.callara.vod.base.DefaultItemHolder
import com.callara.vod.entity.Indicator
import com.callara.vodlib.R
import com.xyz.base.app.adapter.ListItemState

class ColumnContentNavigationHolder(parent: ViewGroup) :
    DefaultItemHolder<Indicator>(parent, R.layout.item_content_indicator) {

    private val pointView: TextView by lazy {
        itemView.findViewById(R.id.tv_point)
    }

    private val titleView: TextView by lazy {
        itemView.findViewById(R.id.tv_indicator_title)
    }

    init {
        itemView.setOnKeyListener { _, keyCode, _ ->
            var result = false
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    val requestView = itemView.tag
                    // Without a View in the tag, the right-press is not consumed, so normal focus
                    // search runs.
                    if (requestView != null && requestView is View) {
                        requestView.requestFocus()
                        result = true
                    }
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    // Left is always consumed, so focus cannot move left from this item.
                    result = true
                }
            }
            result
        }
        itemView.setOnFocusChangeListener { _, hasFocus ->
            pointView.isActivated = hasFocus
            titleView.isActivated = hasFocus
        }
        setSelectedState(false)
    }

    private fun setSelectedState(selected: Boolean) {
        pointView.visibility = if (selected) View.VISIBLE else View.INVISIBLE
        itemView.isSelected = selected
        pointView.isSelected = selected
        titleView.isSelected = selected
    }

    override fun applyState(state: ListItemState) {
        // A missing "check" entry counts as unselected; only a selected item shows its point.
        setSelectedState(state.getBundle().getBoolean("check", false))
    }

    override fun bindItem(item: Indicator, position: Int) {
        titleView.apply {
            text = item?.name
        }
    }
}
