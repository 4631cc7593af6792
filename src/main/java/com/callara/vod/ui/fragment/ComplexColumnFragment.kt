/*
 * Builds a channel page as a vertical leanback list of rows, each row a horizontal strip of
 * albums, and serves as the ChannelIndicatorView of a ChannelizePresenter. onDelayedTask requests
 * content for the "column" argument. showChannelContent then walks the channels in seq order, and
 * for each channel that has albums, computeItemSizes works out the per-row count and item size,
 * chunkList splits the albums and buildAlbumRows appends ListRows to the adapter created in
 * initView. Rows are only ever appended, so their order on screen follows the order of the calls.
 * Glide image loading is paused while the list scrolls.
 */
package com.callara.vod.ui.fragment

import com.callara.vod.base.BaseFragment
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView
import android.annotation.SuppressLint
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.callara.vod.contract.ChannelIndicatorView
import com.callara.vod.contract.IndicatorView
import com.callara.vod.entity.Indicator
import com.callara.vod.presenter.ChannelizePresenter
import com.callara.vod.repository.VodRepository
import com.callara.vod.ui.fragment.channel.AlbumPresenter
import com.callara.vod.ui.fragment.channel.ChannelHeaderItem
import com.callara.vod.ui.fragment.channel.ChannelPresenterSelector
import com.callara.vod.store.ScreenUtils
import com.callara.vod.view.TvVerticalGridView
import com.callara.vodlib.R
import com.xyz.base.utils.Logger
import com.xyz.module.support.toast.ToastHelper
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Channel
import com.xyz.module.vod.album.Column
import kotlinx.android.synthetic.main.fragment_complicated_column_content.*
import kotlinx.android.synthetic.main.fragment_complicated_column_content.view.*
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class ComplexColumnFragment : BaseFragment<IndicatorView>(R.layout.fragment_complicated_column_content),
    ChannelIndicatorView {

    private val contentList: TvVerticalGridView
        get() = view!!.tvgv_content_List


    private fun computeItemSizes(indicators: Channel, albumList: List<Album>) {
        val screenWidth = ScreenUtils.getScreenWidth(context!!)
        // The last three digits of categoryId give the items per row, with 1 when they are 0. For
        // example, 1004 gives 4 and 2000 gives 1.
        val itemCount = if (indicators.categoryId % 1000 > 0) indicators.categoryId % 1000 else 1
        //paddingLeft+paddingRight+外边距
        val allItemWidth =
            screenWidth - (contentList.paddingLeft + contentList.paddingRight +
                    ((contentList.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) + ((contentList.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)) -
                    (itemCount - 1) * resources.getDimension(R.dimen.complex_type_item_space)

        // A priority of -1 splits the width evenly, so 1728 / 4 = 432. Any other value is taken as
        // the width itself.
        val itemWidth =
            if (indicators.priority == -1) (allItemWidth / itemCount).toInt()
            else indicators.priority

        // A status of -1 derives the height by dividing the width by scale. Any other value is
        // used directly as the height.
        val itemHeight =
            if (indicators.status == -1) (itemWidth / indicators.scale).toInt()
            else indicators.status

        Logger.log("allItemWidth is $allItemWidth itemCount is $itemCount  indicators.aspectRatio is${indicators.scale} ")
        Logger.log("itemWidth is $itemWidth itemHeight is $itemHeight")
        buildAlbumRows(indicators, albumList, itemCount, itemWidth, itemHeight)
    }

    /**
     * initView assigns this, so it must have run before addAdapterItem is called.
     */
    private lateinit var adapter: ArrayObjectAdapter

    private fun addAdapterItem(any: Any) {
        try {
            // Adding while the RecyclerView computes layout would notify it in the middle of a
            // layout pass, so the row is not added. The same happens when the add throws, and
            // there is no retry.
            if (contentList.isComputingLayout) {
                return
            } else {
                adapter.add(any)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun <T> chunkList(totalList: List<T>?, childCount: Int): List<List<T>> {
        val newList: ArrayList<List<T>> = ArrayList()
        // Null or empty input, or a childCount of zero or less, gives an empty list, so no rows
        // are built.
        if (totalList.isNullOrEmpty() || childCount <= 0) {
            return newList
        }

        // A list no longer than one row is added as it is, without copying.
        if (totalList.size <= childCount) {
            newList.add(totalList)
        } else {
            //按 childCount 切分列表，最后一行放剩余部分
            for (index in 0 until
                    (
                            if (totalList.size % childCount == 0)
                                totalList.size / childCount
                            else
                                totalList.size / childCount + 1
                            )
            ) {
                // Every chunk except the last holds exactly childCount items, and the last takes
                // the rest. For example, 10 items with childCount 4 give 3 chunks: 0..3, 4..7 and
                // 8..9. subList returns views over totalList.
                val temp = if (index < (
                            if (totalList.size % childCount == 0)
                                totalList.size / childCount
                            else
                                totalList.size / childCount + 1
                            ) - 1
                ) totalList.subList(index * childCount, (index + 1) * childCount)
                else totalList.subList(index * childCount, totalList.size)
                newList.add(temp)
            }
        }
        return newList
    }

    private fun buildAlbumRows(
        sections: Channel, albums: List<Album>,
        childCount: Int, itemWidth: Int, itemHeight: Int
    ) {
        val lists = chunkList(albums, childCount)
        Logger.log("albumWidth is $itemWidth")
        Logger.log("albumHight is $itemHeight")
        Logger.log("showLineCount= ${sections.layout}")
        // sections.layout caps the number of rows. Because forEachIndexed is inline, the return
        // below leaves buildAlbumRows at the first row past that cap.
        lists.forEachIndexed { index, singleList ->
            if (index < sections.layout) {
                val section =
                    when (sections.categoryId) {
                        1001 -> R.layout.complex_simple_album_item1
                        1002 -> R.layout.complex_simple_album_item2
                        1003 -> R.layout.complex_simple_album_item3
                        1004 -> R.layout.complex_simple_album_item4
                        1005 -> R.layout.complex_simple_album_item5
                        1006 -> R.layout.complex_simple_album_item6
                        else -> R.layout.complex_simple_album_item6
                    }

                val albumAdapter = ArrayObjectAdapter(AlbumPresenter(section, sections.isLive))
                albumAdapter.addAll(albumAdapter.size(), singleList)
                Logger.log("indicators.isShowTitle && index == 0 is ${sections.isEnabled && index == 0}")

                // Only a channel's first row gets a header, and only when isEnabled is set. The
                // color is prefixed with '#' to form the header's color string.
                addAdapterItem(
                    ListRow(
                        if (sections.isEnabled && index == 0) {
                            ChannelHeaderItem(
                                sections.poster,
                                sections.name,
                                "#${sections.color}"
                            )
                        } else
                            null, albumAdapter
                    )
                )
            } else return
        }
    }

    override fun createPresenter(): IndicatorView {
        return ChannelizePresenter(
            context!!,
            this@ComplexColumnFragment,
            VodRepository(activity!!)
        )
    }

    @SuppressLint("RestrictedApi")
    override fun initView(contentView: View) {
        // Back jumps to the top row and returns false, so the key is not consumed.
        contentList.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                contentList.setSelectedPosition(0)
            }
            false
        }

        contentList.verticalSpacing =
            resources.getDimension(R.dimen.complex_type_item_space).toInt()

        contentList.focusScrollStrategy = BaseGridView.FOCUS_SCROLL_ALIGNED

        val presenter = ChannelPresenterSelector()
        val adapter = ArrayObjectAdapter(presenter)
        val itemBridgeAdapter = ItemBridgeAdapter(adapter)
        // This is kept in the field so that addAdapterItem appends rows to the same adapter the
        // ItemBridgeAdapter displays.
        this.adapter = adapter

        contentList.adapter = itemBridgeAdapter

        // The subscriber below captures this flag, so the back-to-top hint shows at most once per
        // initView. Upward scrolls are throttled to one event per 5 seconds.
        var pressBackShown = false

        val subscribe = RxRecyclerView.scrollEvents(contentList)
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

        contentList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Logger.log("onScrollStateChanged  newState is $newState")
                // Image requests are paused while the list moves, so rows that only pass by do not
                // start loads. Requests resume once scrolling is idle.
                if (BaseGridView.SCROLL_STATE_IDLE == newState) {
                    Glide.with(this@ComplexColumnFragment).resumeRequests()
                } else {
                    Glide.with(this@ComplexColumnFragment).pauseRequests()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            }

        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDelayedTask() {
        // This throws if arguments or the "column" entry is missing, because a null value cannot
        // be cast to the non-null Column.
        getPresenter().showSelectedVideo(arguments?.getSerializable("column") as Column)
    }

    override fun showIndicators(indicators: List<Indicator>, channels: List<Channel>) {
        Logger.log("indicators is $indicators")
        // The indicator data goes straight back to the presenter. This fragment draws nothing for
        // it here.
        getPresenter().showIndicators(indicators, channels)
    }

    override fun showChannelContent(indicators: List<Indicator>, channels: List<Channel>,map: Map<Int, List<Album>>){
        super.showChannelContent(indicators, channels, map)
        Logger.log("indicators is $indicators")
        Logger.log("channels is $channels")
        Logger.log("map is $map")
        // Sorting by seq fixes the row order. Channels whose channelId has no entry in map add no
        // rows.
        channels.sortedBy { it.seq }.forEach {
            map[it.channelId]?.let { albumList ->  computeItemSizes(it, albumList) }
        }
    }

    /**
     * 界面上的加载动画
     */

    override fun showLoading(loading: Boolean, message: CharSequence?) {
        super.showLoading(loading, message)
        // After the base class has handled loading, this also toggles the progress bar in this
        // fragment's layout.
        pb_loading.isVisible = loading
    }
}
