package com.callara.vod.view.tablayout

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.callara.vodlib.R

/**
 * A row of text tabs (AATextView) in a horizontal scroller: the tab strip is child 0. A focused
 * tab is selected; with [setupWithViewPager] the tabs follow the pager's page titles and select
 * its pages.
 */
open class TabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    interface OnTabSelectedListener {
        fun onTabSelected(tab: Tab?)
        fun onTabUnselected(tab: Tab?)
        fun onTabReselected(tab: Tab?)
    }

    inner class Tab internal constructor() {
        private var mText: CharSequence? = null
        private var mTag: Any? = null
        val text: CharSequence? get() = mText
        val tag: Any? get() = mTag
        var position = -1
            internal set
        internal val view = AATextView(context).apply {
            isFocusable = true
            gravity = Gravity.CENTER
            val pad = resources.getDimensionPixelSize(R.dimen.px24)
            setPadding(pad, pad / 2, pad, pad / 2)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.px30))
            setTextColor(ContextCompat.getColor(context, R.color.browse_tab_text))
            setBackgroundResource(R.drawable.bg_tab)
        }

        fun setText(text: CharSequence?): Tab = apply {
            mText = text
            view.text = text
        }

        fun setTag(tag: Any?): Tab = apply { mTag = tag }

        fun select() = selectTab(this)

        val isSelected: Boolean get() = selectedTab === this
    }

    private val tabStrip = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    private val tabs = ArrayList<Tab>()
    private val listeners = ArrayList<OnTabSelectedListener>()
    private var selectedTab: Tab? = null
    private var viewPager: ViewPager? = null
    private var pagerAdapter: PagerAdapter? = null
    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            getTabAt(position)?.takeIf { it !== selectedTab }?.let { selectTab(it) }
        }
    }
    private val adapterObserver = object : DataSetObserver() {
        override fun onChanged() = populateFromPagerAdapter()
        override fun onInvalidated() = populateFromPagerAdapter()
    }
    private val pagerSelector = object : OnTabSelectedListener {
        override fun onTabSelected(tab: Tab?) {
            tab?.let { viewPager?.currentItem = it.position }
        }

        override fun onTabUnselected(tab: Tab?) {}
        override fun onTabReselected(tab: Tab?) {}
    }
    private val adapterChangeListener = ViewPager.OnAdapterChangeListener { _, _, newAdapter -> setPagerAdapter(newAdapter) }

    init {
        isHorizontalScrollBarEnabled = false
        isFillViewport = false
        addView(tabStrip, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    val tabCount: Int get() = tabs.size

    val selectedTabPosition: Int get() = selectedTab?.position ?: -1

    fun newTab(): Tab = Tab()

    fun getTabAt(index: Int): Tab? = tabs.getOrNull(index)

    fun addTab(tab: Tab) = addTab(tab, tabs.size, tabs.isEmpty())

    fun addTab(tab: Tab, setSelected: Boolean) = addTab(tab, tabs.size, setSelected)

    fun addTab(tab: Tab, position: Int, setSelected: Boolean) {
        tabs.add(position, tab)
        tabs.forEachIndexed { i, t -> t.position = i }
        tabStrip.addView(tab.view, position, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        tab.view.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) selectTab(tab) }
        tab.view.setOnClickListener { selectTab(tab) }
        if (setSelected) selectTab(tab)
    }

    fun removeAllTabs() {
        tabStrip.removeAllViews()
        tabs.clear()
        selectedTab = null
    }

    fun addOnTabSelectedListener(listener: OnTabSelectedListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeOnTabSelectedListener(listener: OnTabSelectedListener) {
        listeners.remove(listener)
    }

    fun selectTab(tab: Tab?) {
        val previous = selectedTab
        if (previous === tab) {
            if (tab != null) listeners.toList().forEach { it.onTabReselected(tab) }
            return
        }
        previous?.let {
            it.view.isSelected = false
            it.view.setTextColor(ContextCompat.getColor(context, R.color.browse_tab_text))
            listeners.toList().forEach { l -> l.onTabUnselected(it) }
        }
        selectedTab = tab
        tab?.let {
            it.view.isSelected = true
            it.view.setTextColor(ContextCompat.getColor(context, R.color.browse_tab_text_selected))
            setScrollPosition(it.position, 0f, false)
            listeners.toList().forEach { l -> l.onTabSelected(it) }
        }
    }

    /** Scrolls the strip so the tab at [position] shows; [updateSelectedText] is kept for callers. */
    fun setScrollPosition(position: Int, positionOffset: Float, updateSelectedText: Boolean) {
        val child: View = tabStrip.getChildAt(position) ?: return
        smoothScrollTo(child.left - (width - child.width) / 2, 0)
    }

    fun setupWithViewPager(pager: ViewPager?) {
        viewPager?.removeOnPageChangeListener(pageChangeListener)
        viewPager?.removeOnAdapterChangeListener(adapterChangeListener)
        removeOnTabSelectedListener(pagerSelector)
        viewPager = pager
        if (pager == null) {
            setPagerAdapter(null)
            return
        }
        pager.addOnPageChangeListener(pageChangeListener)
        pager.addOnAdapterChangeListener(adapterChangeListener)
        addOnTabSelectedListener(pagerSelector)
        setPagerAdapter(pager.adapter)
    }

    private fun setPagerAdapter(adapter: PagerAdapter?) {
        pagerAdapter?.unregisterDataSetObserver(adapterObserver)
        pagerAdapter = adapter
        adapter?.registerDataSetObserver(adapterObserver)
        populateFromPagerAdapter()
    }

    private fun populateFromPagerAdapter() {
        removeAllTabs()
        val adapter = pagerAdapter ?: return
        val current = viewPager?.currentItem ?: 0
        for (i in 0 until adapter.count) {
            addTab(newTab().setText(adapter.getPageTitle(i)), i, i == current)
        }
    }
}
