/*
 * Shows one column's albums in a six-column TV grid and reports load progress with a side tip
 * panel and an updating banner. The albums come from a ColumnPagePresenter. onDelayedTask and the
 * grid's load-more listener both ask it for the same column, and it answers through the
 * VideoListView callbacks here. setRefreshing and showLoadCompleted slide the tip panel in and
 * out, appendAlbums grows the adapter, and setHasMore drives the banner. albumAdapter is only
 * assigned in initView, so the callbacks that use it must not run before initView.
 */
package com.callara.vod.ui.fragment

import com.callara.vod.base.BaseFragment
import android.annotation.SuppressLint
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.leanback.widget.BaseGridView
import com.callara.vod.contract.ChannelListView
import com.callara.vod.contract.IndexListener
import com.callara.vod.contract.IndicatorView
import com.callara.vod.contract.VideoListView
import com.callara.vod.presenter.ColumnPagePresenter
import com.callara.vod.repository.VodRepository
import com.callara.vod.ui.adapter.AlbumAdapter
import com.callara.vod.view.TvVerticalGridView
import com.callara.vodlib.R
import com.xyz.base.app.adapter.ItemViewHolder
import com.xyz.base.app.adapter.StateRecyclerAdapter
import com.xyz.module.support.toast.ToastHelper
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Column

@SuppressLint("ValidFragment")
class ColumnLoadMoreFragment :
    BaseFragment<IndicatorView>(R.layout.fragment_column_content),
    VideoListView, IndexListener {
    /**
     * Created on first access and bound to that thread's looper; it only carries the delayed
     * slide-out scheduled by showLoadCompleted.
     */
    private val mainHandler by lazy {
        Handler()
    }
    /**
     * Remembers the last scheduled banner hide so the next setHasMore call can cancel it before
     * changing the banner.
     */
    private var hideUpdatingRunnable: Runnable? = null
    private val loadMoreTipsLayout: LinearLayout?
        get() = view?.findViewById(R.id.ll_load_more_tips)
    /**
     * Slide distance for hiding the panel: its measured width, but never less than px400, so the
     * panel still moves when it has not been laid out yet and its width is 0.
     */
    private val loadMoreTipsWidth: Int
        get() {
            val defaultWidth = resources.getDimensionPixelSize(R.dimen.px400)
            return (loadMoreTipsLayout?.width ?: 0).coerceAtLeast(defaultWidth)
        }

    private val contentGridView: TvVerticalGridView?
        get() = view?.findViewById(R.id.tvgv_content_List)
    private val loadingProgressBar: ProgressBar?
        get() = view?.findViewById(R.id.pb_loading_progress)
    private val loadingTextView: AppCompatTextView?
        get() = view?.findViewById(R.id.tv_loading_text)
    private val loadingOkView: AppCompatImageView?
        get() = view?.findViewById(R.id.iv_loading_ok)

    // The column to show, passed in the fragment arguments
    private val column: Column
        get() = arguments!!.get("column") as Column

    // The hosting activity, if it can show the channel list
    private val popView: ChannelListView?
        get() = if (activity is ChannelListView) activity as ChannelListView else null

    /**
     * Reading this before initView throws UninitializedPropertyAccessException.
     */
    private lateinit var albumAdapter: StateRecyclerAdapter<Album, ItemViewHolder<Album>>

    /**
     * Throws if the fragment is not attached, because context is forced non-null.
     */
    override fun createPresenter(): IndicatorView {
        return ColumnPagePresenter(
            context!!,
            this,
            VodRepository(context!!)
        )
    }

    /**
     * The count must be read before clearing, since it would be 0 afterwards; with 12 albums this
     * notifies removal of positions 0 to 11.
     */
    override fun dismissLoading() {
        val initialSize = albumAdapter.getItemsCopy().size
        albumAdapter.clearItems()
        albumAdapter.notifyItemRangeRemoved(0, initialSize)
    }

    /**
     * Every refresh state first resets the panel to the "load more" text with the spinner, then
     * slides it in for true and out for false.
     */
    override fun setRefreshing(isRefreshing: Boolean) {
        super.setRefreshing(isRefreshing)
        loadingTextView?.setText(R.string.load_more)
        loadingProgressBar?.visibility = View.VISIBLE
        loadingOkView?.visibility = View.GONE
        animateLoadMoreTips(isRefreshing)
    }
    override fun showDetail(column: Column) {//没有详情
    }

    override fun onIndexSelected(index: Int) {
        super.onIndexSelected(index)
    }
    /**
     * The new albums go to the end of the adapter's list.
     */
    override fun appendAlbums(albums: List<Album>) {
        albumAdapter.append(albums)
        // The append can arrive while this page is a neighbour or detached, so the host's channel
        // bar is only touched while this page is the current one.
        if (isResumed) {
            popView?.showChannelList(emptyList())
        }
    }

    /**
     * Clears the host's channel bar each time the page starts.
     */
    override fun onStart() {
        super.onStart()
        popView?.showChannelList(emptyList())
    }

    /**
     * Slides in the completed state, then slides the panel out after 3000 ms on mainHandler.
     */
    override fun showLoadCompleted() {
        loadingTextView?.setText(R.string.load_completed)
        loadingProgressBar?.visibility = View.GONE
        loadingOkView?.visibility = View.VISIBLE
        animateLoadMoreTips(true)
        mainHandler.postDelayed({
            animateLoadMoreTips(false)
        },3000)
    }

    @SuppressLint("RestrictedApi")
    override fun initView(contentView: View) {
        // Back jumps the selection to the first album; returning false leaves the key unconsumed,
        // so later handlers still see it.
        contentGridView?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                contentGridView?.setSelectedPosition(0)
            }
            false
        }
        contentGridView?.setNumColumns(6)
        contentGridView?.setItemSpacing(resources.getDimensionPixelSize(R.dimen.px24))
        contentGridView?.setFocusScrollStrategy(BaseGridView.FOCUS_SCROLL_ITEM)
        contentGridView?.setGravity(Gravity.CENTER_HORIZONTAL)
        albumAdapter = AlbumAdapter(
            items = ArrayList(),
            viewType = 1
        )
        contentGridView?.setAdapter(albumAdapter)
        // Reaching the end of the grid makes the same presenter request as onDelayedTask, for the
        // same column.
        contentGridView?.addLoadMoreListener {
            getPresenter().showSelectedVideo(column)
        }
        // The panel stays visible from here on; only its horizontal translation shows or hides it.
        loadMoreTipsLayout?.visibility = View.VISIBLE
    }

    override fun onDelayedTask() {
        getPresenter().showSelectedVideo(column)
    }

    /**
     * Any pending hide is cancelled first, so an older timer cannot hide a banner that now says
     * "updating". With hasMore it shows spinner and text only while the page is added and shown.
     * Otherwise it shows "update completed" without the spinner and hides the whole banner 2500 ms
     * later.
     */
    override fun setHasMore(hasMore: Boolean) {
        val clUpdatingChannelLayout = view?.findViewById<ConstraintLayout>(R.id.cl_updating_channel)
        clUpdatingChannelLayout?.let {
            val handler = it.handler
            hideUpdatingRunnable?.let { r -> handler.removeCallbacks(r) }
            if (hasMore) {
                if (isAdded && view?.isShown == true) {
                    if (it.visibility != View.VISIBLE) {
                        it.visibility = View.VISIBLE
                    }
                    it.findViewById<ContentLoadingProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
                    it.findViewById<AppCompatTextView>(R.id.tv_loading_text).visibility = View.VISIBLE
                    it.findViewById<AppCompatTextView>(R.id.tv_loading_text).text = it.resources.getString(R.string.now_updating)
                }
            } else {
                val hide = Runnable {
                    it.visibility = View.GONE
                }
                hideUpdatingRunnable = hide
                handler.postDelayed(hide, 2500)
                it.findViewById<ContentLoadingProgressBar>(R.id.pb_loading).visibility = View.GONE
                it.findViewById<AppCompatTextView>(R.id.tv_loading_text).visibility = View.VISIBLE
                it.findViewById<AppCompatTextView>(R.id.tv_loading_text).text = it.resources.getString(R.string.update_completed)
            }
        }
    }

    override fun showError(error: Throwable) {
        ToastHelper.makeText(context!!, "Update Err: $error").show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Translation 0 puts the panel at its layout position, and translating by loadMoreTipsWidth
     * shifts it right by that width; both moves take 300 ms.
     */
    private fun animateLoadMoreTips(isShow: Boolean) {
        val layout = loadMoreTipsLayout
        if (layout != null) {
            if (isShow) {
                ViewCompat.animate(layout)
                    .translationX(0F)
                    .setDuration(300)
                    .start()
            } else {
                ViewCompat.animate(layout)
                    .translationX(loadMoreTipsWidth.toFloat())
                    .setDuration(300)
                    .start()
            }
        }
    }
}
