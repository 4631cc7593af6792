/*
 * ViewPager page-change listener whose three callbacks are all empty, so registering it adds no
 * behaviour to paging or scrolling.
 */
package com.callara.vod.ui.activity

import androidx.viewpager.widget.ViewPager

internal class PageChangeListener: ViewPager.OnPageChangeListener {

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(value: Int) {
    }

    override fun onPageScrollStateChanged(value: Int) {
    }
}
