/*
 * Shows one column's albums in a four-column grid with aligned focus scrolling and reports load
 * progress through a SideLoading widget. Like the page it mirrors, it asks a ColumnPagePresenter
 * for the column in onDelayedTask and again whenever the grid reaches its end, and the presenter
 * answers through the VideoListView callbacks. initView also subscribes to the grid's scroll
 * events so that the first upward scroll shows a one-time back-to-top hint. Delayed work on
 * mainHandler is cleared in onDestroyView, because those callbacks call requireView.
 */
package com.callara.vod.ui.fragment

import com.callara.vod.base.BaseFragment
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView
import android.annotation.SuppressLint
import android.os.Handler
import android.os.SystemClock
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.leanback.widget.BaseGridView
import com.callara.vod.contract.IndicatorView
import com.callara.vod.contract.VideoListView
import com.callara.vod.presenter.ColumnPagePresenter
import com.callara.vod.repository.VodRepository
import com.callara.vod.ui.adapter.AlbumAdapter
import com.callara.vod.ui.widget.SideLoading
import com.callara.vod.view.TvVerticalGridView
import com.callara.vodlib.R
import com.xyz.base.app.adapter.ItemViewHolder
import com.xyz.base.app.adapter.StateRecyclerAdapter
import com.xyz.module.support.toast.ToastHelper
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Column
import java.util.concurrent.TimeUnit

class ColumnSideLoadingFragment :
    BaseFragment<IndicatorView>(R.layout.fragment_column_content),
    VideoListView {
    /**
     * Created on first access; it holds the delayed SideLoading reset from showLoadCompleted.
     */
    private val mainHandler by lazy {
        Handler()
    }

    // The column to show, passed in the fragment arguments
    private val column: Column
        get() = arguments!!.get("column") as Column

    /**
     * Assigned in initView; dismissLoading or appendAlbums before that throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var albumAdapter: StateRecyclerAdapter<Album, ItemViewHolder<Album>>

    /**
     * The activity serves as the context and throws if the fragment is detached.
     */
    override fun createPresenter(): IndicatorView {
        return ColumnPagePresenter(
            activity!!,
            this,
            VodRepository(activity!!)
        )
    }

    /**
     * The size is taken before clearing; with 8 albums this notifies removal of positions 0 to 7.
     */
    override fun dismissLoading() {
        val initialSize = albumAdapter.getItemsCopy().size
        albumAdapter.clearItems()
        albumAdapter.notifyItemRangeRemoved(0, initialSize)
    }

    /**
     * Passing null drops every pending callback; the delayed reset would otherwise call
     * requireView with no view and throw IllegalStateException.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * The whole refresh state is delegated to the SideLoading widget.
     */
    override fun setRefreshing(isRefreshing: Boolean) {
        requireView().findViewById<SideLoading>(R.id.sl_loading).showLoading(isRefreshing)
    }

    override fun appendAlbums(albums: List<Album>) {
        albumAdapter.append(albums)
    }

    /**
     * Shows the completed state now and resets it 3000 ms later, unless onDestroyView clears the
     * callback first.
     */
    override fun showLoadCompleted() {
        requireView().findViewById<SideLoading>(R.id.sl_loading).showLoadCompleted(true)
        mainHandler.postDelayed({
            requireView().findViewById<SideLoading>(R.id.sl_loading).showLoadCompleted(false)
        },3000)
    }

    @SuppressLint("RestrictedApi")
    override fun initView(contentView: View) {
        // Back moves the selection to the first album; returning false leaves the key for other
        // handlers.
        requireView().findViewById<TvVerticalGridView>(R.id.tvgv_content_List).setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                requireView().findViewById<TvVerticalGridView>(R.id.tvgv_content_List).setSelectedPosition(0)
            }
            false
        }
        requireView().findViewById<TvVerticalGridView>(R.id.tvgv_content_List).setNumColumns(4)
        requireView().findViewById<TvVerticalGridView>(R.id.tvgv_content_List).setItemSpacing(resources.getDimensionPixelSize(R.dimen.px24))
        requireView().findViewById<TvVerticalGridView>(R.id.tvgv_content_List).setFocusScrollStrategy(BaseGridView.FOCUS_SCROLL_ALIGNED)
        requireView().findViewById<TvVerticalGridView>(R.id.tvgv_content_List).setGravity(Gravity.CENTER_HORIZONTAL)
        albumAdapter = AlbumAdapter(
            items = ArrayList(),
            viewType = 1
        )
        requireView().findViewById<TvVerticalGridView>(R.id.tvgv_content_List).setAdapter(albumAdapter)
        // Each load-more request repeats the presenter call from onDelayedTask for the same
        // column.
        requireView().findViewById<TvVerticalGridView>(R.id.tvgv_content_List).addLoadMoreListener {
            getPresenter().showSelectedVideo(column)
        }
        // duration is in seconds for throttleFirst; isTips is captured by the subscriber, so the
        // hint appears at most once per initView.
        val duration = 5L
        var isTips = false
        // Once the list is scrolled back up, hint that the back key returns to the top
        val d = RxRecyclerView.scrollEvents(requireView().findViewById<TvVerticalGridView>(R.id.tvgv_content_List))
            .filter {
                // A negative dy is an upward scroll; only these count toward the hint.
                it.dy() < 0
            }
            .throttleFirst(duration, TimeUnit.SECONDS)
            .subscribe {
                if (!isTips) {
                    ToastHelper.makeResText(context!!, R.string.press_back_to_top, 0, true).show()
                    isTips = true
                }
            }
        // Kept with the fragment's other subscriptions in compositeDisposable.
        compositeDisposable.add(d)
    }

    override fun onDelayedTask() {
        getPresenter().showSelectedVideo(column)
    }

    /**
     * Calling removeCallbacksAndMessages with the layout as token drops only callbacks posted with
     * that token, which is how the hide below is posted, so other work on the view's handler is
     * left alone.
     */
    override fun setHasMore(hasMore: Boolean) {
        val clUpdatingChannelLayout = view?.findViewById<ConstraintLayout>(R.id.cl_updating_channel)
        clUpdatingChannelLayout?.let {
            val handler = it.handler
            handler.removeCallbacksAndMessages(it)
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
                // The layout is the token, so a later setHasMore can cancel this hide; it runs
                // 2500 ms after now on the uptime clock.
                handler.postAtTime({
                    it.visibility = View.GONE
                }, it, SystemClock.uptimeMillis() + 2500)
                it.findViewById<ContentLoadingProgressBar>(R.id.pb_loading).visibility = View.GONE
                it.findViewById<AppCompatTextView>(R.id.tv_loading_text).visibility = View.VISIBLE
                it.findViewById<AppCompatTextView>(R.id.tv_loading_text).text = it.resources.getString(R.string.update_completed)
            }
        }
    }

    override fun showError(error: Throwable) {
        ToastHelper.makeText(context!!, "Update Err: $error").show()
    }

    /**
     * Only toggles the progress bar's visibility; message is not used.
     */
    override fun showLoading2(toShow: Boolean, message: CharSequence?) {
        requireView().findViewById<ProgressBar>(R.id.pb_loading).visibility = if (toShow) View.VISIBLE else View.GONE
    }

    override fun showDetail(column: Column) {
    }
}
