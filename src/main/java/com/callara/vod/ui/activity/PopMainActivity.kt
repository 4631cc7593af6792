/*
 * Runs the main video-on-demand screen. A column tab bar drives a pager of column fragments, and
 * an optional channel tab row passes its selected index on to the fragment of the current column.
 * The screen also shows the product logo, a clock, a search entry and a fading background. The
 * view callbacks build or refresh each part. The logo is cached in the "vod" CacheManager in two
 * entries: its URL under "product_icon_url", and the bitmap under that URL. initData shows the
 * cached logo before any new load.
 */
package com.callara.vod.ui.activity

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.callara.vod.withRequestOptions
import com.callara.vod.base.BaseActivity
import com.callara.vod.contract.ChannelListView
import com.callara.vod.contract.ChannelPageView
import com.callara.vod.contract.IMain
import com.callara.vod.contract.IndexListener
import com.callara.vod.contract.LoadRetryView
import com.callara.vod.contract.SearchView
import com.callara.vod.presenter.MainPresenter
import com.callara.vod.repository.VodRepository
import com.callara.vod.ui.adapter.TabPagerAdapter
import com.callara.vod.ui.fragment.ColumnContentFragment3
import com.callara.vod.ui.fragment.ColumnLoadMoreFragment
import com.callara.vod.view.TvTabLayout
import com.callara.vod.view.TvViewPager
import com.callara.vod.view.tablayout.TabLayout
import com.callara.vodlib.R
import com.xyz.base.tvwidget.focusable.FocusableItemContainer
import com.xyz.base.utils.Logger
import com.xyz.base.utils.cache.CacheManager
import com.xyz.module.vod.album.Channel
import com.xyz.module.vod.album.Column
import com.xyz.module.vod.album.ProductInfo2
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Route(path = "/vod/pop_main")
class PopMainActivity : BaseActivity<LoadRetryView>(R.layout.activity_pop_main), IMain.IView, ChannelListView {

    private val logoImage by lazy { findViewById<AppCompatImageView>(R.id.iv_product_logo) }
    private val columnTabLayout by lazy { findViewById<TvTabLayout>(R.id.tbl_column) }
    private val searchContainer by lazy { findViewById<FocusableItemContainer>(R.id.ll_search) }
    private val channelTabLayout by lazy { findViewById<TvTabLayout>(R.id.tbl_channels) }
    private val timeView by lazy { findViewById<AppCompatTextView>(R.id.tv_time) }
    private val dateView by lazy { findViewById<AppCompatTextView>(R.id.tv_date) }
    private val columnViewPager by lazy { findViewById<TvViewPager>(R.id.vpg_column_content) }

    /**
     * Loads the image at the given URL, sized to the display's width and height read into point,
     * and makes it the window background. Alpha is set to 0 before the drawable is attached so it
     * cannot flash at full opacity; the animator then runs from 0 to 1 over 1000 ms through
     * AlphaUpdateListener.
     */
    override fun showMessage(background: String) {
        val point = Point()
        window.windowManager.defaultDisplay.getSize(point)
        Glide.with(this)
                .load(background)
                .withRequestOptions(SizeOverrideOptions(point))
                .transition(DrawableTransitionOptions().crossFade(300))
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        resource.alpha = 0
                        window.decorView.background = resource
                        ValueAnimator.ofFloat(0f, 1f).setDuration(1000).run {
                            addUpdateListener(AlphaUpdateListener(resource))
                            start()
                        }
                    }
                })
    }

    override fun showChannelList(indicators: List<Channel>, position: Int) {
        channelTabLayout.removeAllTabs()

        // The old tabs are already removed, so an empty list leaves the row hidden and blank.
        if (indicators.isEmpty()) {
            channelTabLayout.visibility = View.GONE
        } else {
            // Detached while tabs are added. No tab is pre-selected here, so the later select()
            // of `position` fires onTabSelected and forwards the index to the column fragment.
            channelTabLayout.removeOnTabSelectedListener(channelTabListener)
            channelTabLayout.visibility = View.VISIBLE
            indicators.forEachIndexed { index, channel ->
                channelTabLayout.newTab().let {
                    it.setText(channel.name)
                    it.setTag(channel)
                    // Each tab is added at its list index without being selected, and its Channel
                    // is kept as the tag so the click handler in initData can open it.
                    channelTabLayout.addTab(it, index, false)
                }
            }
            channelTabLayout.addOnTabSelectedListener(channelTabListener)
            onItemSelected(position)
        }
    }

    /**
     * Reloads only when the URL differs from the cached one or the bitmap is missing. Example: the
     * cache holds "a.png" and the product now gives "b.png", so "b.png" is loaded and the "a.png"
     * bitmap entry is then dropped. If the same URL is cached with its bitmap, nothing happens and
     * the logo set in initData stays.
     */
    override fun showChannelInfo(product: ProductInfo2) {
        val cache = CacheManager.getInstance("vod")
        val cacheUrl: String = (cache.get("product_icon_url") as String?) ?: ""
        val cacheBitmap = cache.get(cacheUrl) as Bitmap?
        //logo地址有变化或缓存中没有图片时重新加载
        if (cacheUrl != product.getImgUrl() || cacheBitmap == null) {
            Glide.with(this)
                    .asBitmap()
                    .load(product.getImgUrl())
                    .withRequestOptions(LogoRequestOptions)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            logoImage.setImageBitmap(resource)
                            // When the URL is unchanged and only the bitmap was missing, this
                            // remove hits the same key that the next two puts fill again.
                            cache.remove(cacheUrl)
                            //将logo的地址当做key, 确定后面的图片是否更换，以及之前的数据是否需要清除
                            cache.put("product_icon_url", product.getImgUrl())
                            cache.put(product.getImgUrl(), resource)
                        }
                    })
        }
    }

    /**
     * Finds the fragment of the selected column tab and passes it the channel index. If the pager
     * has no TabPagerAdapter, or that fragment is not an IndexListener, the cast throws, the catch
     * yields null and the selection is ignored.
     */
    private var channelTabListener: TabLayout.OnTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            try {
                val adapter = columnViewPager.adapter as TabPagerAdapter
                val fragment = adapter.getItem(columnTabLayout.selectedTabPosition)
                (fragment as IndexListener)
            } catch (e: Throwable) {
                null
            }?.onIndexSelected(tab!!.position)
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {}

        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }

    }

    /**
     * Posted to the decor view, so the selection runs on a later pass of the UI loop, after the
     * current call has finished adding tabs. An index with no tab selects nothing, but the scroll
     * position is still set.
     */
    override fun onItemSelected(index: Int) {
        window.decorView.post({
            channelTabLayout.getTabAt(index)?.select()
            channelTabLayout.setScrollPosition(index, .0f, true)
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        setBackConfirmEnabled(resources.getBoolean(R.bool.doubleBackToExitMainPage))

        columnViewPager.setNoScroll(true)
        columnTabLayout.setupWithViewPager(columnViewPager)

        // Shows the cached logo at once, so the screen does not wait for showChannelInfo and a
        // network load.
        val cacheUrl: String = (CacheManager.getInstance("vod").get("product_icon_url") as String?) ?: ""

        (CacheManager.getInstance("vod").get(cacheUrl) as Bitmap?)?.let { cacheBitmap ->
            logoImage.setImageBitmap(cacheBitmap)
            Logger.log("从缓存中获取icon设置")
        }

        // Clock that re-posts itself every 1000 ms. One format call yields time and date split on
        // '|'. "hh" counts hours 1-12, matching the AM/PM marker.
        window.decorView.post(object : Runnable {
            override fun run() {
                val dateTime = SimpleDateFormat("hh:mm a|EEE, MMM d, y", Locale.getDefault()).format(Date(System.currentTimeMillis()))
                val strings = dateTime.split("|")
                timeView.text = strings[0]//时间
                dateView.text = strings[1]//日期
                window.decorView.postDelayed(this, 1000)
            }
        })

        // Runs on every focus change. While the channel row has focus, the focused view gets a
        // click listener that opens the page of the selected tab's Channel, which is not always
        // the tab that has focus.
        window.decorView.viewTreeObserver.addOnGlobalFocusChangeListener { _, _ ->
            if (channelTabLayout.hasFocus()) {
                channelTabLayout.findFocus()?.setOnClickListener {
                    (channelTabLayout.getTabAt(channelTabLayout.selectedTabPosition)?.tag
                            as Channel).let {
                        ChannelPageView.ROUTER.open(it, this)
                    }
                }
            }
        }

        searchContainer.setOnClickListener({
            SearchView.ROUTER.openSearch(this)
        })

        presenter.hideLoadError()
        presenter.showLoadError()
    }

    /**
     * Back moves focus outward before leaving. From the pager it goes to the channel row if that
     * is shown, else to the column tabs. From any other place it goes to the column tabs. Only
     * when the column tabs already have focus does the base handling run.
     */
    override fun onBackPressed() {
        if (columnViewPager.hasFocus()) {
            if (channelTabLayout.isShown) {
                channelTabLayout.requestFocus()
            } else {
                columnTabLayout.requestFocus()
            }
        } else if (!columnTabLayout.hasFocus()) {
            columnTabLayout.requestFocus()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Column types 1 and 2 get a ColumnContentFragment3 and every other type gets a
     * ColumnLoadMoreFragment. Each fragment receives its Column under the key "column".
     */
    override fun showItems(columns: List<Column>) {
        columns.map { column ->
            val fragment = when (column.type) {
                1, 2 -> ColumnContentFragment3()
                else -> {
                    ColumnLoadMoreFragment()
                }
            }
            Bundle().apply { putSerializable("column", column) }.let { fragment.arguments = it }
            TabPagerAdapter.TabEntry(column.name, fragment)
        }.let { TabPagerAdapter(supportFragmentManager, it) }.also {
            // The adapter is detached before initialPosition is set, and the new one is attached
            // afterwards. indexOfFirst gives -1 when no column is the main one, and that -1 is
            // passed on unchanged.
            columnViewPager.adapter = null
            columns.indexOfFirst { column ->
                column.isMainColumn
            }.let { position ->
                Logger.log("Initial position >>> $position")
                columnViewPager.initialPosition = position
            }
            columnViewPager.adapter = it
            columnTabLayout.requestFocusFromTouch()
        }
    }

    /**
     * The activity is passed twice, as the view and as the first argument, together with a
     * repository built on it.
     */
    override fun createPresenter(): LoadRetryView = MainPresenter(this, this, VodRepository(this))
}
