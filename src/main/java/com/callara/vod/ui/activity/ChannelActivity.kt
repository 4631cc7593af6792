/*
 * Shows the albums of one channel as a six-column TV grid that is filled in batches through the
 * presenter. initData sets up the grid and makes the first presenter request, and each load-more
 * event from the grid repeats that same request. The presenter answers through showAlbums,
 * showChannelTab, setLoading and showEmpty. The first batch of albums creates the adapter and
 * later batches go into that same adapter. A position counter and a fading channel title follow
 * the grid's selection and line focus, and onDestroy drops the focus listener and any pending
 * delayed work.
 */
package com.callara.vod.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.callara.vod.base.BaseActivity
import com.callara.vod.contract.ChannelPageView
import com.callara.vod.contract.ChannelSelectView
import com.callara.vod.presenter.ChannelAlbumPresenter
import com.callara.vod.repository.VodRepository
import com.callara.vod.ui.adapter.AlbumAdapter
import com.callara.vod.ui.widget.SideLoading
import com.callara.vod.view.TvFrameLayout
import com.callara.vod.view.TvVerticalGridView
import com.callara.vodlib.R
import com.xyz.base.app.adapter.ItemViewHolder
import com.xyz.base.app.adapter.StateRecyclerAdapter
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Channel

@Route(path = "/vod/channel")
class ChannelActivity : BaseActivity<ChannelSelectView>()
    , ChannelPageView
    , TvVerticalGridView.OnLineFocusChangedListener
    , TvVerticalGridView.OnLoadMoreListener {
    // Runs the delayed hide that showEmpty posts; its queue is cleared in onDestroy.
    private val mainHandler: Handler by lazy { Handler() }

    private val mTvgvChannelList: TvVerticalGridView by lazy { findViewById(R.id.tvgv_channel_list) }

    private val mTvgvChannelTitle: TextView by lazy { findViewById(R.id.tv_channel_title) }

    private val mTvAlbumIndex: TextView by lazy { findViewById(R.id.tv_album_index) }

    private val rootLayout: TvFrameLayout by lazy { findViewById(R.id.tvfl_root) }

    private val loadingView: SideLoading by lazy { findViewById(R.id.sl_loading) }

    // Falls back to a channel built from the passed album
    private val channel: Channel by lazy {
        // The "channel" extra is preferred; when it is absent the "album" extra must be present,
        // because casting a null extra to the non-null Album type throws.
        intent.getSerializableExtra("channel") as Channel?
                ?: Channel.fromAlbum(intent.getSerializableExtra("album") as Album)
    }

    @SuppressLint("SetTextI18n")
    override fun showChannelTab(channelCount: Int) {
        mTvAlbumIndex.visibility = View.VISIBLE
        // The tag holds the total so the selection listener set in initData can rebuild the text
        // later; until this runs the tag is not an Int and the listener leaves the text alone.
        mTvAlbumIndex.tag = channelCount
        // Positions are zero-based, so with the first item selected and 120 channels the text
        // reads "1/120".
        mTvAlbumIndex.text = "${mTvgvChannelList.selectedPosition + 1}/$channelCount"
    }

    override fun setLoading(loading: Boolean) {
        loadingView.showLoading(loading)
    }

    override fun getLayoutId(): Int = R.layout.activity_channel

    override fun onLoadMore() {
        // Makes the same request as initData; the activity keeps no page number of its own, and
        // results come back through showAlbums.
        presenter.onChannelSelected(channel)
    }

    // Assigned only by the first showAlbums call; the adapter null check there keeps it from being
    // read before then.
    private lateinit var mEzAdapter: StateRecyclerAdapter<Album, ItemViewHolder<Album>>

    @SuppressLint("RestrictedApi")
    override fun initData(savedInstanceState: Bundle?) {
        rootLayout.setChildrenDrawingOrderEnabled(false)
        mTvgvChannelList.setNumColumns(6)
        mTvgvChannelList.setItemSpacing(resources.getDimensionPixelSize(R.dimen.px24))
        mTvgvChannelList.addLineFocusChangedListener(this)
        mTvgvChannelList.addLoadMoreListener(this)
        // Scrolls only as far as needed to bring the newly focused item into view, instead of
        // aligning it to a fixed place.
        mTvgvChannelList.focusScrollStrategy = BaseGridView.FOCUS_SCROLL_ITEM
        mTvgvChannelList.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
            @SuppressLint("SetTextI18n")
            override fun onChildViewHolderSelected(parent: RecyclerView?, child: RecyclerView.ViewHolder?, position: Int, subposition: Int) {
                // Skips selection events that arrive before showChannelTab has stored the count.
                if (mTvAlbumIndex.tag is Int) {
                    mTvAlbumIndex.text = "${position + 1}/${mTvAlbumIndex.tag}"
                }
            }
        })
        mTvgvChannelTitle.text = channel.name
        // First request; later ones come from onLoadMore.
        presenter.onChannelSelected(channel)
    }

    override fun onLineFocusChanged(
            row: Int,
            hasFocus: Boolean,
            flag: Boolean,
            pView: View,
            visible: Boolean
    ) {
        // Only the focus flag is used: the title is shown while a grid line has focus and hidden
        // otherwise.
        animateTitle(hasFocus)
    }

    override fun showAlbums(albums: List<Album>) {
        // With no adapter yet, this is the first batch, and it becomes the adapter's starting
        // list.
        if (mTvgvChannelList.adapter == null) {
            mEzAdapter = AlbumAdapter(albums, 1)
            mTvgvChannelList.adapter = mEzAdapter
        } else {
            // Each page is added after the albums already shown; append notifies the inserted range.
            mEzAdapter.append(albums)
        }
    }

    override fun createPresenter(): ChannelSelectView {
        return ChannelAlbumPresenter(this, this, VodRepository(this))
    }

    override fun showEmpty() {
        // Shows the load-completed state for three seconds, then hides it again through
        // mainHandler.
        loadingView.showLoadCompleted(true)
        mainHandler.postDelayed({ loadingView.showLoadCompleted(false) }, 3000)
    }

    override fun onDestroy() {
        super.onDestroy()
        mTvgvChannelList.removeLineFocusChangedListener(this)
        // Drops a pending hide from showEmpty so it cannot run after the activity is destroyed.
        mainHandler.removeCallbacksAndMessages(null)
    }

    private fun animateTitle(isFocused: Boolean) {
        // Fades the title to fully opaque or fully transparent over 300 ms.
        val animCompat = ViewCompat.animate(mTvgvChannelTitle)
        animCompat.alpha(if (isFocused) 1f else 0f)
        animCompat.setDuration(300)
        animCompat.start()
    }
}
