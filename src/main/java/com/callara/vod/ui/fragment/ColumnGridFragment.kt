/*
 * Shows one column's albums in a six-column leanback grid and acts as the VideoListView of a
 * ColumnPagePresenter. The column comes from the "column" argument, and onDelayedTask and the
 * load-more listener both pass it to the presenter's showSelectedVideo. Results and status come
 * back through the overridden callbacks: appendAlbums, dismissLoading, setHasMore and the loading
 * methods. initView must run before any callback that touches albumAdapter. The lazy handler
 * carries only the delayed reset from showLoadCompleted and is emptied in onDestroyView.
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
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.core.widget.ContentLoadingProgressBar
import androidx.leanback.widget.BaseGridView
import com.callara.vod.contract.IndicatorView
import com.callara.vod.contract.VideoListView
import com.callara.vod.presenter.ColumnPagePresenter
import com.callara.vod.repository.VodRepository
import com.callara.vod.ui.adapter.AlbumAdapter
import com.callara.vodlib.R
import com.xyz.base.app.adapter.ItemViewHolder
import com.xyz.base.app.adapter.StateRecyclerAdapter
import com.xyz.module.support.toast.ToastHelper
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Column
import kotlinx.android.synthetic.main.fragment_column_content.*
import java.util.concurrent.TimeUnit

class ColumnGridFragment : BaseFragment<IndicatorView>(R.layout.fragment_column_content),
    VideoListView {

    private val column: Column
        get() {
            // This is read again on every access. It throws if arguments are missing, and the cast
            // fails unless the value under "column" is a Column.
            return arguments!!.get("column") as Column
        }

    private val handler by lazy { Handler() }

    private lateinit var albumAdapter: StateRecyclerAdapter<Album, ItemViewHolder<Album>>
    override fun createPresenter(): IndicatorView {
        return ColumnPagePresenter(
            activity!!,
            this@ColumnGridFragment,
            VodRepository(activity!!)
        )
    }

    override fun dismissLoading() {
        // The count is taken before clearing because the adapter is empty afterwards, which would
        // make the removed range zero items.
        val size = albumAdapter.getItemsCopy().size
        albumAdapter.clearItems()
        albumAdapter.notifyItemRangeRemoved(0, size)
    }

    override fun setHasMore(more: Boolean) {
        val layout = cl_updating_channel ?: return
        // Hides are posted with the layout as their token, so this drops only a hide queued by an
        // earlier call. Without it, a hide left from a finished update could hide a newer
        // "updating" banner.
        layout.handler.removeCallbacksAndMessages(layout)
        if (more) {
            // When more is true but the fragment is not resumed or its view is not shown, nothing
            // is displayed, although any pending hide has still been cancelled.
            if (isResumed && view?.isShown == true) {
                if (layout.visibility != View.VISIBLE) {
                    layout.visibility = View.VISIBLE
                }
                layout.findViewById<ContentLoadingProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
                layout.findViewById<AppCompatTextView>(R.id.tv_loading_text).visibility = View.VISIBLE
                layout.findViewById<AppCompatTextView>(R.id.tv_loading_text).text = layout.resources.getString(R.string.now_updating)
            }
        } else {
            // The banner shows the completed text for 2500 ms and then goes away. A call to this
            // method before then cancels the hide through the token.
            layout.handler.postAtTime({ layout.visibility = View.GONE }, layout, SystemClock.uptimeMillis() + 2500)
            layout.findViewById<ContentLoadingProgressBar>(R.id.pb_loading).visibility = View.GONE
            layout.findViewById<AppCompatTextView>(R.id.tv_loading_text).visibility = View.VISIBLE
            layout.findViewById<AppCompatTextView>(R.id.tv_loading_text).text = layout.resources.getString(R.string.update_completed)

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the delayed reset posted by showLoadCompleted so it cannot reach sl_loading after
        // the view is gone.
        handler.removeCallbacksAndMessages(null)
    }

    override fun showError(throwable: Throwable) {
        ToastHelper.makeErrorText(context!!, "Update Err: $throwable")
            .show()
    }

    override fun setRefreshing(refreshing: Boolean) {
        sl_loading.showLoading(refreshing)
    }

    override fun appendAlbums(list: List<Album>) {
        albumAdapter.append(list)
    }

    override fun showDetail(column: Column) {
    }

    @SuppressLint("RestrictedApi")
    override fun initView(contentView: View) {
        tvgv_content_List.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                tvgv_content_List.setSelectedPosition(0)
            }
            false
        }

        tvgv_content_List.setNumColumns(6)
        tvgv_content_List.setItemSpacing(
            resources.getDimensionPixelSize(R.dimen.px24))
        tvgv_content_List.focusScrollStrategy = BaseGridView.FOCUS_SCROLL_ALIGNED
        tvgv_content_List.setGravity(Gravity.CENTER_HORIZONTAL)
        albumAdapter = AlbumAdapter(mutableListOf(), 1)
        tvgv_content_List.adapter = albumAdapter
        // Each load-more callback makes the same presenter request for the same column that
        // onDelayedTask makes.
        tvgv_content_List.addLoadMoreListener {
            getPresenter().showSelectedVideo(column)
        }

        // The subscriber captures this flag, so the hint toast appears at most once per initView
        // call.
        var pressBackShown = false

        // Only upward scrolls (negative dy) pass the filter, and throttleFirst lets through at
        // most one event per 5 seconds. The subscription is disposed together with
        // compositeDisposable.
        val subscribe = RxRecyclerView.scrollEvents(tvgv_content_List)
            .filter { it.dy() < 0 }
            .throttleFirst(5, TimeUnit.SECONDS)
            .subscribe {
                if (!pressBackShown) {
                    ToastHelper.makeText(context!!, R.string.press_back_to_top, 0, true)
                        .show()
                    pressBackShown = true
                }

            }

        compositeDisposable.add(subscribe)
    }

    override fun onDelayedTask() {
        getPresenter().showSelectedVideo(column)
    }

    override fun showLoading2(loading: Boolean, message: CharSequence?) {
        pb_loading.isVisible = loading
    }

    override fun showLoadCompleted() {
        sl_loading.showLoadCompleted(true)
        // Shows the completed state for 3000 ms, then clears it.
        handler.postDelayed(object : Runnable {
            override fun run() {
                sl_loading.showLoadCompleted(false)
            }
        }, 3000)
    }

}
