/*
 * A TabLayout for D-pad use that, while unfocused, offers and focuses only the selected tab, so
 * focus entering the bar goes to the current tab.
 */
package com.callara.vod.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.callara.vod.view.tablayout.TabLayout
import java.util.ArrayList

class TvTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TabLayout(context, attrs, defStyleAttr) {

    // Without focus, only the selected tab is offered as a focus target.
    override fun addFocusables(views: ArrayList<View>, direction: Int, focusableMode: Int) {
        if (hasFocus()) {
            super.addFocusables(views, direction, focusableMode)
        } else {
            // Child 0 is taken as the strip of tab views; with no selection the position is -1,
            // getChildAt gives null and nothing is added.
            val slidingTabStrip = getChildAt(0) as ViewGroup
            val selectedTab = selectedTabPosition
            slidingTabStrip.getChildAt(selectedTab)?.let { views.add(it) }
        }
    }

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        val slidingTabStrip = getChildAt(0) as ViewGroup
        val selectedTab = selectedTabPosition
        val selectedView = slidingTabStrip.getChildAt(selectedTab)
        // With no selected tab view, the default descendant search runs instead.
        return selectedView?.requestFocus() ?: super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
    }
}
