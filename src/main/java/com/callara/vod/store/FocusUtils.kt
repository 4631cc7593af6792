package com.callara.vod.store

import android.view.View
import android.view.ViewGroup

/**
 * Where focus sits in the view tree: the screens ask whether a focused view lies inside an area.
 */
object FocusUtils {

    /** True when [view] lies below [parent] in the view tree (not [parent] itself). */
    @JvmStatic
    fun isDescendant(parent: View?, view: View?): Boolean {
        if (parent == null || view == null) return false
        var p = view.parent
        while (p != null) {
            if (p === parent) return true
            p = p.parent
        }
        return false
    }

    /** True when [view] is [area] itself or lies inside it. */
    @JvmStatic
    fun isSameArea(area: View?, view: View?): Boolean =
        area != null && (area === view || isDescendant(area, view))

    @JvmStatic
    fun containsView(parent: View?, view: View?): Boolean = isSameArea(parent, view)

    /** True when [view] lies inside [group] and can take focus. */
    @JvmStatic
    fun isFocusableChild(group: ViewGroup, view: View): Boolean =
        view.isFocusable && isDescendant(group, view)
}
