/*
 * Main VOD screen, where the presenter pushes column lists, product info and background strings
 * into the activity. showItems builds one fragment per column and puts them in the tab pager.
 * showChannelInfo keeps the header logo in sync with the "vod" cache, and initData fills the logo
 * from that cache first. initData also sets up focus: left and right at the pager's edge flip
 * pages, some header views are dropped from focus search, and the header hides for collapsing
 * columns. Key handling sends BACK to the tab bar first.
 */
package com.callara.vod.ui.activity

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.widget.ImageViewCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.callara.vod.VodAppState
import com.callara.vod.base.BaseActivity
import com.callara.vod.contract.ColumnView
import com.callara.vod.contract.IMain
import com.callara.vod.contract.LoadRetryView
import com.callara.vod.contract.SearchView
import com.callara.vod.presenter.MainPresenter
import com.callara.vod.repository.VodRepository
import com.callara.vod.store.ClockHandler
import com.callara.vod.store.FocusUtils
import com.callara.vod.ui.adapter.TabPagerAdapter
import com.callara.vod.ui.fragment.ColumnContentFragment
import com.callara.vod.ui.fragment.ColumnGridFragment
import com.callara.vod.ui.fragment.ColumnSideLoadingFragment
import com.callara.vod.ui.fragment.ComplexColumnFragment
import com.callara.vod.ui.fragment.NavigatableChannelizedFragment
import com.callara.vod.view.TvLinearLayout
import com.callara.vod.withRequestOptions
import com.callara.vodlib.R
import com.xyz.base.utils.Logger
import com.xyz.base.utils.cache.CacheManager
import com.xyz.module.auth.contract.InfoContract
import com.xyz.module.bg.manager.BackgroundManager
import com.xyz.module.vod.album.Column
import com.xyz.module.vod.album.ProductInfo2
import kotlinx.android.synthetic.main.activity_vod.*

@Route(path = "/vod/svc_main")
class VodActivity : BaseActivity<LoadRetryView>(R.layout.activity_vod),
    IMain.IView,
    ValueAnimator.AnimatorUpdateListener {

    // Copy of the last list given to showItems, indexed by pager position so the global focus
    // listener can read the current column's isCollapseHeader; it is empty until showItems runs.
    private val columns: MutableList<Column> by lazy { mutableListOf<Column>() }

    // Lazy, so tv_time is looked up on first use in initData, after the layout is set; it is
    // stopped in onDestroy.
    private val timeViewHolder by lazy { ClockHandler(tv_time) }

    override fun showMessage(background: String) {
        BackgroundManager.applyBackground(background, this)
    }

    // The logo is reloaded only when the cached URL differs from the product's or no bitmap is
    // cached under it. For example, if "a.png" and its bitmap are cached and the product has
    // "a.png", nothing loads and the image set in initData stays.
    override fun showChannelInfo(product: ProductInfo2) {
        tv_product_title.text = product.getName()

        val cacheManager = CacheManager.getInstance("vod")

        var oldIconUrl = cacheManager.get("product_icon_url") as String?
        if (oldIconUrl == null) {
            // Gives the bitmap lookup here, and the later remove, a non-null key when no URL has
            // been cached yet.
            oldIconUrl = ""
        }

        val oldIcon: Bitmap? = cacheManager.get(oldIconUrl) as Bitmap?

        if (oldIconUrl != product.getImgUrl() || oldIcon == null) {
            val url: String? = product.getImgUrl()

            Glide.with(this)
                .asBitmap()
                .load(url)
                .withRequestOptions(MainLogoOptions)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // Runs only on a successful load, so a failed load leaves the cache as it
                        // was and the next call tries again.
                        iv_product_logo.setImageBitmap(resource)

                        // The old entry is removed before the new pair is stored. When the URL is
                        // unchanged and only the bitmap was missing, the put below adds it back.
                        cacheManager.remove(oldIconUrl)
                        cacheManager.put("product_icon_url", product.getImgUrl())
                        cacheManager.put(product.getImgUrl(), resource)
                    }
                })
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        setBackConfirmEnabled(resources.getBoolean(R.bool.doubleBackToExitMainPage))

        // Left or right from a view inside the pager moves one page and hands focus to the tab
        // bar. At the first or last page it returns false. Any other direction inside the pager
        // returns true.
        ll_root.setOnChildFocusNoChangeListener(
            object : TvLinearLayout.OnChildFocusNoChangeListener {
                override fun onFocusNoChange(focused: View, direction: Int): Boolean {
                    val pager = vpg_content

                    if (!FocusUtils.isDescendant(pager, focused)) {
                        return false
                    }

                    // With no adapter, totalCount is 0, so the right-edge test compares position
                    // against -1.
                    val totalCount = pager.adapter?.count ?: 0
                    val position = pager.currentItem

                    when(direction) {
                        View.FOCUS_LEFT -> {
                            if (position == 0) {
                                return false
                            }

                            pager.setCurrentItem(position - 1)
                            // Focus goes to the tab bar so it does not stay on a view in the page
                            // just left.
                            tbl_head.requestFocus()

                            return true
                        }
                        View.FOCUS_RIGHT -> {
                            if (position == totalCount - 1) {
                                return false
                            }

                            pager.setCurrentItem(position + 1)
                            tbl_head.requestFocus()

                            return true
                        }
                    }

                    return true
                }
            })

        // Despite the name, the matched views are removed from the focus candidates. These are
        // header descendants while the pager holds focus, and any ViewGroup with no children.
        ll_root.setOnAddFocusableListener(object : TvLinearLayout.OnAddFocusableListener {
            override fun onAddFocusables(
                views: ArrayList<View>?,
                direction: Int,
                focusableMode: Int
            ) {
                views ?: return
                val suitableViews = views.filter {
                    val header = vpg_content.hasFocus() && FocusUtils.isDescendant(ll_header, it)

                    header || (it is ViewGroup && it.childCount == 0)
                }

                views.removeAll(suitableViews)
            }
        })

        timeViewHolder.updateTime()

        vpg_content.addOnPageChangeListener(PageChangeListener())
        // The tab titles come from the adapter that showItems attaches later.
        tbl_head.setupWithViewPager(vpg_content)

        fic_favorite.setOnClickListener(FavoriteClickListener)

        fic_history.setOnClickListener(HistoryClickListener)

        fic_search.setOnClickListener {
            SearchView.ROUTER.openSearch(this@VodActivity)
        }

        fic_filter.setOnClickListener {
            MovieFilterActivity.open(this)
        }

        // The tint reuses the title's colour state list, so the logo matches the title colour;
        // null clears any tint.
        if (resources.getBoolean(R.bool.tintProductLogoOnMainPage)) {
            ImageViewCompat.setImageTintList(iv_product_logo, tv_product_title.textColors)
        } else {
            ImageViewCompat.setImageTintList(iv_product_logo, null)
        }

        // 优先从缓存设置一波
        val cacheManager = CacheManager.getInstance("vod")
        // The URL and bitmap are the pair showChannelInfo stores. Showing the bitmap now lets a
        // later call with the same URL skip the network load.
        val iconUrl = cacheManager.get("product_icon_url") as String?
        if (iconUrl != null) {
            val oldBitmap = cacheManager.get(iconUrl) as Bitmap?

            if (oldBitmap != null) {
                iv_product_logo.setImageBitmap(oldBitmap)

                Logger.log("从缓存中获取icon设置")
            }
        }

        tv_product_title.apply {
            // A null cached name leaves the title empty until showChannelInfo sets it.
            text = cacheManager.get("product_name") as CharSequence?
            visibility = if (VodAppState.isShowProductTitleOnMainPage) View.VISIBLE else View.GONE
        }

        val rootView = window.decorView
        // Runs on every focus change in the window. The header hides only while the pager has
        // focus and the current column collapses it; before showItems, getOrNull yields null and
        // the header stays visible.
        rootView.viewTreeObserver.addOnGlobalFocusChangeListener(object : ViewTreeObserver.OnGlobalFocusChangeListener{
            override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
                val cur = columns.getOrNull(vpg_content.currentItem)
                val collapseHeader = cur?.isCollapseHeader == true

                ll_header.visibility =
                    if (vpg_content.hasFocus() && collapseHeader) View.GONE else View.VISIBLE
            }
        })

        presenter.showLoadError()
        presenter.hideLoadError()

        // Paired with the detach in onDestroy on the same decor view.
        BackgroundManager.attach(rootView)
    }

    override fun createPresenter(): LoadRetryView {
        // The activity serves as both the Android context and the view the presenter updates.
        return MainPresenter(this, this, VodRepository(this))
    }

    // animatedValue is a scroll offset in pixels, and the header fades as it scrolls out. For
    // example, with a height of 120 and a value of 60, alpha is 1 - 60/120 = 0.5 and the root
    // scrolls up 60 pixels.
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Int

        ll_header.apply {
            alpha = 1.0F - value * 1.0F / height
        }

        ll_root.scrollTo(0, value)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the clock created by the lazy holder so it no longer updates tv_time.
        timeViewHolder.stop()

        val rootView = window.decorView
        BackgroundManager.detach(rootView)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Only BACK can consume the key. INFO, F5 and MENU still fall through to super after their
        // action.
        var consume = false
        when (keyCode) {
            KeyEvent.KEYCODE_F5, KeyEvent.KEYCODE_INFO -> {
                InfoContract.openInfoPage(this)
            }
            KeyEvent.KEYCODE_MENU -> {
                IMain.IView.ROUTER.sendMenuDownBroadcast(this)
            }
            KeyEvent.KEYCODE_BACK -> {
                // BACK first returns focus to the tab bar and is consumed if that works. Once the
                // tabs already have focus, BACK goes to super, which may apply the back-confirm
                // setting.
                if (!tbl_head.hasFocus()) {
                    consume = tbl_head.requestFocus()
                }
            }
        }

        return consume || super.onKeyUp(keyCode, event)
    }

    override fun showItems(columns: List<Column>) {
        // Replaces rather than appends, so pager positions line up with the new list.
        this.columns.clear()
        this.columns.addAll(columns)

        val fragments = mutableListOf<TabPagerAdapter.TabEntry>()

        for ((index, column) in columns.withIndex()) {
            // Types 2 to 6 map to fixed fragment classes; type 1 and any unknown type use the
            // router's fragment.
            val fragment = when (column.type) {
                1 -> ColumnView.ROUTER.createFragment(this, column)

                2 -> ColumnContentFragment()

                3 -> ColumnGridFragment()

                4 -> NavigatableChannelizedFragment()

                5 -> ColumnSideLoadingFragment()

                6 -> ComplexColumnFragment()

                else -> ColumnView.ROUTER.createFragment(this, column)
            }

            // Keeps any arguments the router fragment already has and adds the column id and the
            // serialized column.
            val bundle = fragment.arguments ?: Bundle()
            bundle.putInt("columnId", column.id)
            bundle.putSerializable("column", column)
            fragment.arguments = bundle

            fragments.add(TabPagerAdapter.TabEntry(column.name, fragment))
        }

        Logger.log("Initial position >>> " + columns.indexOfFirst { it.isMainColumn })

        // initialPosition is set between removing the old adapter and attaching the new one.
        // indexOfFirst gives -1 when no column is marked as main.
        vpg_content.adapter = null
        vpg_content.initialPosition = columns.indexOfFirst { it.isMainColumn }
        vpg_content.adapter = TabPagerAdapter(supportFragmentManager, fragments)

        // Puts focus on the tab bar once the new pages are in place.
        tbl_head.requestFocusFromTouch()
    }

    override fun showLoading2(isVisible: Boolean, message: CharSequence?) {
        // A null message is shown as an empty string.
        if (isVisible) {
            showLoading3(message?.toString() ?: "")
        } else {
            dismissLoading()
        }
    }
}
