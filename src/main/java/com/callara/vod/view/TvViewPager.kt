package com.callara.vod.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager that opens a new adapter at [initialPosition] and can be kept from paging by swipes
 * and arrow keys ([setNoScroll]); the pages then change only through the tabs.
 */
class TvViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    /** Page shown when the next adapter is set; a negative value keeps page 0. */
    var initialPosition = -1

    private var noScroll = false

    fun setNoScroll(noScroll: Boolean) {
        this.noScroll = noScroll
    }

    override fun setAdapter(adapter: PagerAdapter?) {
        super.setAdapter(adapter)
        if (adapter != null && initialPosition in 0 until adapter.count) {
            setCurrentItem(initialPosition, false)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = !noScroll && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean = !noScroll && super.onTouchEvent(ev)

    override fun executeKeyEvent(event: KeyEvent): Boolean = !noScroll && super.executeKeyEvent(event)
}
