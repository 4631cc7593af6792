/*
 * Pager adapter over fixed title and fragment pairs. Each page's title and fragment come from its
 * TabEntry, and the count equals the number of entries.
 */
package com.callara.vod.ui.adapter

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * With this behaviour only the current page's fragment reaches the resumed state.
 */
@SuppressLint("WrongConstant")
class TabPagerAdapter(fm: FragmentManager, fragments: List<TabEntry>) : FragmentPagerAdapter(
    fm,
    BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) {

    /**
     * Holds its own copy of the entries, so later changes to the passed list do not change the
     * pages.
     */
    private val tabs = ArrayList<TabEntry>()

    init {
        tabs.addAll(fragments)
    }

    override fun getCount(): Int = tabs.size

    override fun getPageTitle(position: Int): CharSequence = tabs[position].title

    /**
     * Returns the same stored fragment instance on every call for a position.
     */
    override fun getItem(position: Int) = tabs[position].fragment

    class TabEntry(private var mTitle: String, private var mFragment: Fragment) {
        val fragment: Fragment
            get() = mFragment

        val title: String
            get() = mTitle
    }
}
