/*
 * Shows one column as a channel list in a left panel and an album grid on the right, driven by a
 * ChannelPresenter that calls back through the ColumnView methods. Loading starts in onDelayedTask
 * with loadColumn; the presenter then pushes channels, channel details and pages, and moving
 * through the channel list schedules a SelectChannelRunnable 500 ms later. processFilterItems
 * copies filter results into the shared DefaultChannel and selects it. View-tree listeners are
 * added in onCreateView and removed in onDestroyView; they keep the page-index label's visibility
 * and transparency in step with focus and record the left panel's last focused view so focus can
 * return there. The menu key opens the filter panel, either through onKeyEvent or through the
 * main-screen receiver registered in onViewCreated.
 */
package com.callara.vod.ui.fragment

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.jakewharton.rxbinding2.support.v7.widget.RecyclerViewScrollEvent
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView
import com.callara.vod.base.BaseFragment
import com.callara.vod.contract.ChannelPresenter
import com.callara.vod.contract.ColumnView
import com.callara.vod.contract.DefaultChannel
import com.callara.vod.contract.IMain
import com.callara.vod.contract.SearchView
import com.callara.vod.entity.FilterItem
import com.callara.vod.presenter.ChannelPresenter2
import com.callara.vod.repository.ChannelVodRepository
import com.callara.vod.store.FocusUtils
import com.callara.vod.ui.adapter.AlbumAdapter
import com.callara.vod.ui.holder.ColumnFilteringHolder
import com.callara.vod.ui.widget.ErrorView
import com.callara.vod.ui.widget.FilterPanel
import com.callara.vod.ui.widget.SideLoading
import com.callara.vod.view.TvLinearLayout
import com.callara.vod.view.TvVerticalGridView
import com.callara.vodlib.R
import com.xyz.base.app.adapter.ItemViewHolder
import com.xyz.base.app.adapter.StateRecyclerAdapter
import com.xyz.base.tvwidget.focusable.FocusableItemContainer
import com.xyz.base.utils.Logger
import com.xyz.module.support.toast.ToastHelper
import com.xyz.module.support.view.SettableTextView
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Channel
import com.xyz.module.vod.album.Column
import com.xyz.module.vod.album.PagedList
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * The route registers this fragment for navigation. Its arguments must carry a Column under the
 * key "column", which the column property reads.
 */
@Route(path = "/vod/page/column/filtering")
class FilterColumnFragment :
    BaseFragment<ChannelPresenter>(R.layout.frag_filtering_column),
    ColumnView,
    FilterPanel.FilterPanelTarget,
    ViewTreeObserver.OnGlobalFocusChangeListener,
    ViewTreeObserver.OnScrollChangedListener,
    ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Uses a non-null assertion on the fragment's view, so it is valid only between view creation
     * and destruction.
     */
    override val anchor: View
        get() = view!!

    /**
     * When the fragment is not added, or the fragment's view is not shown, the menu key resets the channel
     * list to its first item instead of opening the filter panel.
     */
    private val onMenuDownOnMainReceiver = object : IMain.IView.MenuDownOnMainReceiver() {

        override fun onMenuDown() {
            if (!this@FilterColumnFragment.isAdded) {
                this@FilterColumnFragment.requireView().findViewById<TvVerticalGridView>(R.id.vgv_channels)
                    .setSelectedPosition(0)
                return
            }

            val view = this@FilterColumnFragment.view
            // isShown is true only when the view and all of its ancestors are visible, so the
            // panel opens only while this page is actually on screen.
            if (view != null && view.isShown()) {
                this@FilterColumnFragment.showFilterPanel()
            } else {
                this@FilterColumnFragment.requireView().findViewById<TvVerticalGridView>(R.id.vgv_channels)
                    .setSelectedPosition(0)
            }
        }
    }

    /**
     * Posts the delayed channel selection. Every pending message is cleared before each new post,
     * and again in onDestroy and onDestroyView.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Taken from the current channel's channelType and rank in showChannelDetail and passed to
     * each new AlbumAdapter in showPage. Both stay 0 until the first channel detail arrives.
     */
    private var columnSpan = 0
    private var rowSpan = 0

    /**
     * Backing field for errorView. It is created once and then reused for every load and network
     * error.
     */
    private var cachedErrorView: ErrorView? = null

    /**
     * The most recent delayed hide of the updating-status layout. setEmptyVisible cancels it on
     * every call.
     */
    private var hideViewRunnable: Runnable? = null

    /**
     * The last view inside ll_left_container that held focus, set in onGlobalFocusChanged. It is
     * never cleared, so each reader also checks isAttachedToWindow before using it.
     */
    private var lastFocusedView: View? = null

    /**
     * Returns null before the fragment has a context. After that it always returns the same
     * ErrorView instance.
     */
    private val errorView: ErrorView?
        get() {
            if (cachedErrorView == null && context != null) {
                cachedErrorView = ErrorView(context!!)
            }

            return cachedErrorView
        }

    /**
     * Throws if the arguments are missing or lack a Column under "column".
     */
    private val column: Column
        get() = arguments!!.get("column") as Column

    /**
     * Opens only while the filter button is shown. FilterPanel is looked up per context through
     * getInstance, and onResume attaches this fragment to it as the target.
     */
    private fun showFilterPanel() {
        val group = view?.findViewById<FocusableItemContainer>(R.id.fic_filtering)
        if (group != null && group.isShown()) {
            val context = this.context
            if (context != null) {
                FilterPanel.getInstance(context).show()
            }
        }
    }

    /**
     * Each call installs a fresh adapter, so old channel holders are dropped. Selection then
     * resets to the first channel.
     */
    override fun showChannels(channels: List<Channel>) {
        requireView().findViewById<TvVerticalGridView>(R.id.vgv_channels)
            .setAdapter(StateRecyclerAdapter<Channel, ItemViewHolder<Channel>>(channels, ChannelHolderFactory))
        requireView().findViewById<TvVerticalGridView>(R.id.vgv_channels).setSelectedPosition(0)
    }

    /**
     * Has no effect here; channel content reaches this page through showChannelDetail and
     * showPage.
     */
    override fun showChannel(channel: Channel) {
    }

    /**
     * An empty list is ignored unless the presenter is loading more. For example, an empty list
     * while not loading more keeps the previous filters, while an empty list during loading more
     * clears DefaultChannel's filters and reselects it.
     */
    override fun processFilterItems(list: List<FilterItem>) {
        if (list.isEmpty() && !getPresenter().isLoadingMore) return

        // DefaultChannel is a Kotlin object, so its filterItems list is shared by every user of
        // that object. It is replaced as a whole here, not merged.
        val defaultChannel = DefaultChannel
        defaultChannel.filterItems.clear()
        defaultChannel.filterItems.addAll(list)

        getPresenter().selectChannel(defaultChannel)
    }

    /**
     * Switches the channel list's progress bar between VISIBLE and GONE. The text argument has no
     * effect here.
     */
    override fun showLoading2(isLoading: Boolean, loadingText: CharSequence?) {
        if (isLoading) {
            requireView().findViewById<ContentLoadingProgressBar>(R.id.pb_channel_loading)
                .setVisibility(View.VISIBLE)
        } else {
            requireView().findViewById<ContentLoadingProgressBar>(R.id.pb_channel_loading)
                .setVisibility(View.GONE)
        }
    }

    override fun setLoadingVisible(loading: Boolean) {
        requireView().findViewById<SideLoading>(R.id.sl_loading).showLoading(loading)
    }

    /**
     * Reads the same presenter flag that gates processFilterItems and the channel refresh in
     * onGlobalFocusChanged.
     */
    override val isShowingFilteredContent: Boolean
        get() = getPresenter().isLoadingMore

    /**
     * Every generic error becomes a short toast. This needs an attached context because of the
     * non-null assertion.
     */
    override fun showError(err: Throwable, callback: (() -> Unit)?) {
        ToastHelper.showToast(context!!, R.string.tips_loading_error, Toast.LENGTH_SHORT).show()
    }

    /**
     * Channel errors go through showError without a callback, so they show only the toast.
     */
    override fun showChannelError(error: Throwable) = showError(error)

    /**
     * Covers the whole fragment view with the error view, and its retry reloads the same column.
     * If no context exists yet, errorView is null and nothing is shown.
     */
    override fun showLoadError(err: Throwable) {
        val errorView = errorView ?: return
        val group = this.view as ViewGroup
        errorView.show(group, err) {
            this@FilterColumnFragment.getPresenter().loadColumn(this@FilterColumnFragment.column)
        }
    }

    /**
     * Unlike showLoadError, this covers only the content frame, so the channel list stays usable.
     * Its retry calls the presenter's onStart.
     */
    override fun showNetworkError(err: Throwable) {
        val errorView = errorView ?: return
        val group = requireView().findViewById<FrameLayout>(R.id.fl_filtering_content)
        errorView.show(group, err) { this@FilterColumnFragment.getPresenter().onStart() }
    }


    /**
     * The toast text is built from the throwable's string form.
     */
    override fun showFatalError(err: Throwable) {
        ToastHelper.showTextToast(context!!, "Update Err: $err").show()
    }

    /**
     * With visible=true it shows the spinner and the "updating" text. With visible=false it swaps
     * in the "completed" text, hides the spinner, and posts HideViewRunnable for 2500 ms later.
     * For example, a false call at t=0 followed by a true call at t=1000 cancels the pending hide,
     * and the layout stays up.
     */
    override fun setEmptyVisible(visible: Boolean) {
        val layout = view?.findViewById<ConstraintLayout>(R.id.cl_updating_channel) ?: return

        // Runs before either branch so that a hide from an earlier call can't act on a newer
        // state.
        hideViewRunnable?.let { layout.removeCallbacks(it) }
        if (visible) {
            if (layout.getVisibility() != View.VISIBLE) {
                layout.setVisibility(View.VISIBLE)
            }

            layout.findViewById<ContentLoadingProgressBar>(R.id.pb_loading)
                .setVisibility(View.VISIBLE)
            layout.findViewById<AppCompatTextView>(R.id.tv_loading_text)
                .setVisibility(View.VISIBLE)
            layout.findViewById<AppCompatTextView>(R.id.tv_loading_text)
                .setText(layout.getResources().getString(R.string.now_updating))
            return
        }

        val hideRunnable = HideViewRunnable(layout)
        // Kept so the next call can remove this exact runnable from the layout's queue.
        hideViewRunnable = hideRunnable
        layout.getHandler().postDelayed(hideRunnable, 2500)
        layout.findViewById<ContentLoadingProgressBar>(R.id.pb_loading)
            .setVisibility(View.GONE)
        layout.findViewById<AppCompatTextView>(R.id.tv_loading_text)
            .setVisibility(View.VISIBLE)
        layout.findViewById<AppCompatTextView>(R.id.tv_loading_text)
            .setText(layout.getResources().getString(R.string.update_completed))
    }

    /**
     * Dims the page index while the focused item overlaps it. Both rectangles are in window
     * coordinates and use their own view's width and height. For example, focus at (100,200)
     * sized 300x400 gives (100,200,400,600). An index at (350,550) sized 100x40 gives
     * (350,550,450,590). These overlap, so alpha is 0.3.
     */
    private fun updatePageIndexAlpha(focusedView: View) {
        val focusedViewRect = IntArray(2)
        focusedView.getLocationInWindow(focusedViewRect)
        val focusedViewWindowRectObj = Rect(
            focusedViewRect[0],
            focusedViewRect[1],
            focusedViewRect[0] + focusedView.getWidth(),
            focusedViewRect[1] + focusedView.getHeight()
        )

        val targetViewRect = IntArray(2)
        requireView().findViewById<SettableTextView>(R.id.tv_page_index)
            .getLocationInWindow(targetViewRect)
        val targetViewRectObj = Rect(
            targetViewRect[0],
            targetViewRect[1],
            targetViewRect[0] + requireView().findViewById<SettableTextView>(R.id.tv_page_index).getWidth(),
            targetViewRect[1] + requireView().findViewById<SettableTextView>(R.id.tv_page_index).getHeight()
        )

        val targetView = requireView().findViewById<SettableTextView>(R.id.tv_page_index)
        // Rect.intersect uses strict comparisons, so shared edges do not count as overlap. For
        // example, a focus right edge at 400 and an index left edge at 400 give alpha 1.0. When
        // they do overlap, intersect also shrinks focusedViewWindowRectObj to the overlap, which
        // is not read afterwards.
        targetView.setAlpha(
            if (focusedViewWindowRectObj.intersect(targetViewRectObj)) 0.3f else 1.0f
        )
    }

    /**
     * Clears the filter button's selected mark, marks only the holder at the grid's selected
     * position, and then schedules the channel load. For example, three channel changes within 500
     * ms leave only the last SelectChannelRunnable pending, because each call removes the earlier
     * one.
     */
    private fun updateChannelSelection() {
        val adapter =
            requireView().findViewById<TvVerticalGridView>(R.id.vgv_channels).getAdapter()
                ?: return

        // Any failure while refreshing the channel list leaves it untouched.
        try {
            val stateAdapter = adapter as StateRecyclerAdapter<Channel, ItemViewHolder<Channel>>
            requireView().findViewById<com.callara.vod.view.SettableTextView>(R.id.tv_filter_text)
                .setSelected(false)

            // Counts only the child views currently attached to the grid, so only on-screen
            // holders are updated here.
            val count = requireView().findViewById<ViewGroup>(R.id.vgv_channels).getChildCount()
            for (i in 0 until count) {
                val child =
                    requireView().findViewById<TvVerticalGridView>(R.id.vgv_channels)
                        .getChildViewHolder(requireView().findViewById<ViewGroup>(R.id.vgv_channels).getChildAt(i))
                        ?: continue

                // Holders of any other type fall into this catch and keep their state.
                try {
                    val holder = child as ColumnFilteringHolder
                    val position = holder.adapterPosition

                    holder.setSelectedState(
                        position == requireView().findViewById<TvVerticalGridView>(R.id.vgv_channels)
                            .getSelectedPosition()
                    )
                } catch (e: Throwable) {
                }
            }

            // Passing null removes every pending callback and message on mainHandler, not just the
            // last SelectChannelRunnable.
            mainHandler.removeCallbacksAndMessages(null)
            mainHandler.postDelayed(SelectChannelRunnable(stateAdapter, this@FilterColumnFragment), 500)
        } catch (e: Throwable) {
        }
    }

    /**
     * Resets the content area for a new channel. It hides the updating layout and side loading,
     * drops the old album adapter, and sets the column count from displayType. For example,
     * displayType 5, channelType 2 and rank 3 give a 5-column grid whose next AlbumAdapter gets
     * columnSpan 2 and rowSpan 3.
     */
    override fun showChannelDetail(channel: Channel) {
        requireView().findViewById<ConstraintLayout>(R.id.cl_updating_channel)
            .setVisibility(View.GONE)
        requireView().findViewById<SideLoading>(R.id.sl_loading).showLoading(false)

        requireView().findViewById<TvVerticalGridView>(R.id.vgv_filtering_content).setAdapter(null)
        requireView().findViewById<TvVerticalGridView>(R.id.vgv_filtering_content)
            .setNumColumns(channel.displayType)

        columnSpan = channel.channelType
        rowSpan = channel.rank
        // DefaultChannel holds the filter result. The filter button is marked selected and the
        // channel holder's mark is cleared, so only one of them appears selected.
        if (channel is DefaultChannel) {
            requireView().findViewById<com.callara.vod.view.SettableTextView>(R.id.tv_filter_text)
                ?.setSelected(true)

            val channelsGridView = requireView().findViewById<TvVerticalGridView>(R.id.vgv_channels)
            if (channelsGridView != null) {
                val position =
                    requireView().findViewById<TvVerticalGridView>(R.id.vgv_channels)
                        .getSelectedPosition()
                val holder = channelsGridView.findViewHolderForAdapterPosition(position)
                if (holder != null) {
                    try {
                        (holder as ColumnFilteringHolder).setSelectedState(false)
                    } catch (e: Throwable) {
                    }
                }
            }
        }

        Logger.info("${channel.name}: ${channel.channelType}, ${channel.displayType}")
    }

    /**
     * Wires the focus rules, click and selection listeners, and the scroll hint. It then syncs the
     * page index and hides the content progress bar.
     */
    override fun initView(contentView: View) {
        requireView().findViewById<TvLinearLayout>(R.id.ll_left_container)
            .setOnAddFocusableListener(
                object : TvLinearLayout.OnAddFocusableListener {

                    // Edits the candidate focus list in place; removing a view means focus can't
                    // move to it in this search.
                    override fun onAddFocusables(views: ArrayList<View>?, direction: Int, focusableMode: Int) {
                        if (views == null) return
                        val contentView = this@FilterColumnFragment.view as ViewGroup?

                        // Horizontal moves only consider views inside this fragment.
                        if (contentView?.hasFocus() == true) {
                            // 17 and 66 are View.FOCUS_LEFT and View.FOCUS_RIGHT, so left and
                            // right moves drop every candidate outside this fragment's view.
                            if (direction == 17 || direction == 66) {
                                val iterator = views.iterator()
                                val temp = ArrayList<View>()
                                while (iterator.hasNext()) {
                                    val view = iterator.next()
                                    if (!FocusUtils.containsView(contentView, view)) {
                                        iterator.remove()
                                        temp.add(view)
                                    }
                                }
                            }
                        }

                        // While the error view is shown, its focusable is added once so the user
                        // can reach its retry.
                        val errView = this@FilterColumnFragment.errorView
                        if (errView?.isShown == true) {
                            if (!views.contains(this@FilterColumnFragment.errorView!!.focusable)) {
                                views.add(this@FilterColumnFragment.errorView!!.focusable)
                            }
                        }

                        // Once focus is already inside the left panel, no further narrowing
                        // happens, so moves within the panel see all of its items.
                        if (requireView().findViewById<TvLinearLayout>(R.id.ll_left_container)
                                .hasFocus()
                        ) {
                            return
                        }

                        // Entering the left panel goes back to its last focused item.
                        val lastFocused = this@FilterColumnFragment.lastFocusedView
                        // When the last focused view is still attached, every other left-panel
                        // item is removed, leaving it as the only panel target. For example, with
                        // a search button, a filter button and channel items, a last focus on the
                        // filter button leaves only the filter button as a candidate.
                        if (lastFocused != null &&
                            lastFocused.isAttachedToWindow() &&
                            this@FilterColumnFragment.lastFocusedView != null
                        ) {
                            val iterator = views.iterator()
                            val temp = ArrayList<View>()
                            while (iterator.hasNext()) {
                                val view = iterator.next()
                                val isOtherLeftPanelItem = view != this@FilterColumnFragment.lastFocusedView
                                        && FocusUtils.containsView(
                                            requireView().findViewById(R.id.ll_left_container),
                                            view
                                        )

                                // Empty ViewGroups are removed as well, wherever they sit.
                                val isEmptyContainer = view is ViewGroup && view.getChildCount() == 0
                                if (!isOtherLeftPanelItem && !isEmptyContainer) {
                                    continue
                                }

                                iterator.remove()
                                temp.add(view)
                            }
                        }
                    }
                }
            )

        requireView().findViewById<FocusableItemContainer>(R.id.fic_search)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Opens search scoped to this fragment's column.
                    SearchView.ROUTER.openSearch(view.getContext(), column)
                }
            })

        val filteringContainer =
            requireView().findViewById<FocusableItemContainer>(R.id.fic_filtering)
        if (filteringContainer != null) {
            filteringContainer.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    showFilterPanel()
                }
            })
        }

        val filteringContainer2 =
            requireView().findViewById<FocusableItemContainer>(R.id.fic_filtering)
        if (filteringContainer2 != null) {
            // The filter text looks activated exactly while the filter button has focus.
            filteringContainer2.setOnFocusChangeListener(
                object : View.OnFocusChangeListener {
                    override fun onFocusChange(view: View?, hasFocus: Boolean) {
                        requireView().findViewById<com.callara.vod.view.SettableTextView>(R.id.tv_filter_text)
                            .setActivated(hasFocus)
                    }
                },
                false
            )
        }

        // Shared with the listener below, so that repeated callbacks for the same position don't
        // restart the 500 ms channel timer. It starts at -1, so the first selection always goes
        // through.
        var lastSelection = -1
        requireView().findViewById<TvVerticalGridView>(R.id.vgv_channels)
            .addOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
                override fun onChildViewHolderSelected(
                    parent: RecyclerView,
                    child: RecyclerView.ViewHolder?,
                    position: Int,
                    subposition: Int
                ) {
                    if (lastSelection != position) {
                        updateChannelSelection()
                        lastSelection = position
                    }
                }
            })

        val verticalGridView =
            requireView().findViewById<TvVerticalGridView>(R.id.vgv_filtering_content)
        verticalGridView.setItemSpacing(resources.getDimensionPixelSize(R.dimen.px24))
        // Acts only on left moves whose target lies outside the content grid. It then returns the
        // left panel's last focused view if that view is still attached; in every other case it
        // returns null.
        verticalGridView.setOnFocusSearchListener(object : TvVerticalGridView.OnFocusSearchListener {
            override fun onFocusSearchResult(focused: View, focusDirection: Int, target: View): View? {
                if (focusDirection != 17) return null

                if (FocusUtils.containsView(
                        requireView().findViewById(R.id.vgv_filtering_content),
                        target
                    )
                ) {
                    return null
                }

                val lastFocused = this@FilterColumnFragment.lastFocusedView
                if (lastFocused != null && lastFocused.isAttachedToWindow()) {
                    return this@FilterColumnFragment.lastFocusedView
                }

                return null
            }
        })

        // Reaching the end of the grid asks the presenter to refresh.
        verticalGridView.addLoadMoreListener {
            getPresenter().refresh()
        }

        // The label shows the selected position plus one over the total stored in its tag by
        // showPage or showAlbumPage. For example, position 9 with tag 120 gives "10/120".
        verticalGridView.addOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
            override fun onChildViewHolderSelected(
                parent: RecyclerView,
                child: RecyclerView.ViewHolder?,
                position: Int,
                subposition: Int
            ) {
                val nextPage = ((position + 1).toString() + "/") + requireView().findViewById<SettableTextView>(R.id.tv_page_index)
                    .getTag()
                requireView().findViewById<SettableTextView>(R.id.tv_page_index).setText(nextPage)
            }
        })

        // Captured by the subscriber below, so the back-to-top hint appears at most once per
        // initView. throttleFirst passes at most one scroll event every 5 seconds.
        var isHintShown = false
        compositeDisposable.add(
            (
                RxRecyclerView.scrollEvents(requireView().findViewById<TvVerticalGridView>(R.id.vgv_filtering_content))
                    .filter(NegativeIndexFilter)
                    .throttleFirst(5L, TimeUnit.SECONDS)
                    .subscribe(object : Consumer<RecyclerViewScrollEvent> {
                        override fun accept(t: RecyclerViewScrollEvent) {
                            if (!isHintShown) {
                                ToastHelper.showCustomToast(
                                    this@FilterColumnFragment.context!!,
                                    R.string.press_back_to_top,
                                    Toast.LENGTH_SHORT,
                                    true
                                ).show()
                                isHintShown = true
                            }
                        }
                    })
                )
        )

        // Brings the page index in line with the current focus and hides the content progress bar.
        updatePageIndexVisibility()
        setRefreshing(false)
    }

    override fun onDelayedTask() {
        // Column loading starts here, using the "column" argument.
        getPresenter().loadColumn(column)
    }

    /**
     * The menu key is consumed even when the filter button is hidden. Press focuses the button and
     * release clicks it, which runs showFilterPanel. All other keys go to the base class.
     */
    override fun onKeyEvent(event: KeyEvent): Boolean {
        // Menu key: focus the filter button on press, open it on release.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            val filteringContainer =
                view?.findViewById<FocusableItemContainer>(R.id.fic_filtering)
            if (filteringContainer != null && filteringContainer.isShown() && event.getAction() == KeyEvent.ACTION_DOWN) {
                filteringContainer.requestFocus()
            } else {
                val filteringContainer =
                    view?.findViewById<FocusableItemContainer>(R.id.fic_filtering)
                if (filteringContainer != null && filteringContainer.isShown() && event.getAction() == KeyEvent.ACTION_UP) {
                    filteringContainer.callOnClick()
                }
            }

            return true
        }

        return super.onKeyEvent(event)
    }

    /**
     * Replaces the album adapter with one built from the current spans. If the grid had focus,
     * FOCUS_FORWARD (2) puts focus back inside it. The page's recordCount becomes the label's
     * total.
     */
    override fun showPage(page: PagedList<Album>) {
        val hasFocus = requireView().findViewById<TvVerticalGridView>(R.id.vgv_filtering_content)
            ?.hasFocus() == true
        requireView().findViewById<TvVerticalGridView>(R.id.vgv_filtering_content)?.setAdapter(
            AlbumAdapter(page.items, 1, columnSpan, rowSpan)
        )

        if (hasFocus) {
            requireView().findViewById<TvVerticalGridView>(R.id.vgv_filtering_content)
                ?.requestFocus(2)
        }

        requireView().findViewById<SettableTextView>(R.id.tv_page_index).setTag(page.recordCount)
    }

    /**
     * Appends the page to the existing adapter; an adapter of another type is left untouched. The
     * total becomes the larger of the item count and recordCount. For example, 60 items plus 30
     * appended gives 90, and with recordCount 80 the tag is 90.
     */
    override fun showAlbumPage(page: PagedList<Album>) {
        val adapter =
            requireView().findViewById<TvVerticalGridView>(R.id.vgv_filtering_content).getAdapter()
        if (adapter != null) {
            try {
                (adapter as StateRecyclerAdapter<Album, ItemViewHolder<Album>>).append(page.items)
            } catch (e: Throwable) {
            }
        }

        requireView().findViewById<SettableTextView>(R.id.tv_page_index).setTag(
            max(
                requireView()
                    .findViewById<TvVerticalGridView>(R.id.vgv_filtering_content)
                    .getAdapter()?.getItemCount() ?: 0,
                page.recordCount
            )
        )
    }

    override fun createPresenter(): ChannelPresenter =
        ChannelPresenter2(context!!, this, ChannelVodRepository(context!!))

    /**
     * Starting a refresh first dismisses any error view. ContentLoadingProgressBar's show and hide
     * apply its own minimum delay and display times.
     */
    override fun setRefreshing(refreshing: Boolean) {
        if (refreshing) {
            errorView?.dismiss()
            view?.findViewById<ContentLoadingProgressBar>(R.id.pb_content_loading)
                ?.show()
        } else {
            view?.findViewById<ContentLoadingProgressBar>(R.id.pb_content_loading)
                ?.hide()
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        val context = this.context
        if (context != null) {
            // Registered only when a context exists; onDestroyView unregisters the same receiver.
            IMain.IView.ROUTER.registerMenuDownReceiver(context, onMenuDownOnMainReceiver)
        }
    }

    /**
     * The label is visible only while the content grid has focus. In that case its alpha is also
     * recomputed against the window's currently focused view.
     */
    private fun updatePageIndexVisibility() {
        val pageIndex = view?.findViewById<SettableTextView>(R.id.tv_page_index) ?: return

        var visibility = View.GONE

        val contentGridView = view?.findViewById<TvVerticalGridView>(R.id.vgv_filtering_content)
        if (contentGridView != null && contentGridView.hasFocus()) {
            visibility = View.VISIBLE

            val activity = this@FilterColumnFragment.activity
            if (activity != null) {
                val window = activity.getWindow()
                if (window != null) {
                    val decorView = window.getDecorView()
                    if (decorView != null) {
                        val focusedView = decorView.findFocus()
                        if (focusedView != null) {
                            updatePageIndexAlpha(focusedView)
                        }
                    }
                }
            }
        }

        pageIndex.setVisibility(visibility)
    }

    override fun onResume() {
        super.onResume()
        Logger.debug("${this@FilterColumnFragment} onResume")

        // Glide requests resume on resume and pause in onPause, tied to this fragment's lifecycle.
        // The checks avoid repeating a resume or pause.
        val requestManager = Glide.with(this@FilterColumnFragment)
        if (requestManager.isPaused()) {
            Glide.with(this@FilterColumnFragment).resumeRequests()
        }

        val context = this@FilterColumnFragment.context
        if (context != null) {
            // Makes this fragment the filter panel's target while it is resumed; detach happens in
            // onDestroyView.
            FilterPanel.getInstance(context).attach(this@FilterColumnFragment)
        }
    }

    override fun onPause() {
        super.onPause()

        val requestManager = Glide.with(this@FilterColumnFragment)
        if (!requestManager.isPaused()) {
            Glide.with(this@FilterColumnFragment).pauseRequests()
        }
    }

    /**
     * Runs on every focus change in the window. It updates the page index and re-runs channel
     * selection while the channel list has focus during loading more.
     */
    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        updatePageIndexVisibility()

        val channelsView = requireView().findViewById<TvVerticalGridView>(R.id.vgv_channels)

        if (channelsView.hasFocus() && getPresenter().isLoadingMore) {
            updateChannelSelection()
        }

        var newLastFocusedView: View? = null
        val navigationView = requireView().findViewById<TvLinearLayout>(R.id.ll_left_container)
        val currentFocus = navigationView.findFocus()
        // Updated only when focus is inside the left panel, so leaving the panel keeps the
        // previous view for focus to return to.
        if (currentFocus != null) {
            newLastFocusedView = currentFocus
        }

        if (newLastFocusedView != null) {
            this@FilterColumnFragment.lastFocusedView = newLastFocusedView
        }
    }

    /**
     * Layout and scroll changes can move the focused item, so both callbacks recompute the label's
     * alpha while focus is in the content grid.
     */
    override fun onGlobalLayout() {
        val contentView =
            view?.findViewById<TvVerticalGridView>(R.id.vgv_filtering_content)
        if (contentView?.hasFocus() == true) {
            requireView().findViewById<TvVerticalGridView>(R.id.vgv_filtering_content)
                .findFocus()?.let { updatePageIndexAlpha(it) }
        }
    }

    override fun onScrollChanged() {
        val contentView =
            view?.findViewById<TvVerticalGridView>(R.id.vgv_filtering_content)
        if (contentView?.hasFocus() == true) {
            requireView().findViewById<TvVerticalGridView>(R.id.vgv_filtering_content)
                .findFocus()?.let { updatePageIndexAlpha(it) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Drops any pending channel selection so it can't run after destruction.
        this@FilterColumnFragment.mainHandler.removeCallbacksAndMessages(null)
        Logger.debug("${this@FilterColumnFragment} onDestroy")
    }

    /**
     * Undoes the registrations from onCreateView and onViewCreated. It removes the three view-tree
     * listeners, clears the handler, detaches the filter panel and unregisters the menu receiver.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        val view = this.view
        if (view != null) {
            val viewTreeObserver = view.getViewTreeObserver()
            if (viewTreeObserver != null) {
                viewTreeObserver.removeOnGlobalFocusChangeListener(this@FilterColumnFragment)
            }
        }
        val view1 = this.view
        if (view1 != null) {
            val viewTreeObserver = view1.getViewTreeObserver()
            if (viewTreeObserver != null) {
                viewTreeObserver.removeOnScrollChangedListener(this@FilterColumnFragment)
            }
        }
        val view2 = this.view
        if (view2 != null) {
            val viewTreeObserver = view2.getViewTreeObserver()
            if (viewTreeObserver != null) {
                viewTreeObserver.removeOnGlobalLayoutListener(this@FilterColumnFragment)
            }
        }

        mainHandler.removeCallbacksAndMessages(null)
        val context = this.context
        if (context != null) {
            FilterPanel.getInstance(context).detach(this@FilterColumnFragment)
            IMain.IView.ROUTER.unregisterMenuDownReceiver(context, onMenuDownOnMainReceiver)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The three view-tree listeners are added to the base class's view here and removed in
        // onDestroyView.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        if (view != null) {
            val viewTreeObserver = view.getViewTreeObserver()
            if (viewTreeObserver != null) {
                viewTreeObserver.addOnGlobalFocusChangeListener(this@FilterColumnFragment)
                viewTreeObserver.addOnScrollChangedListener(this@FilterColumnFragment)
                viewTreeObserver.addOnGlobalLayoutListener(this@FilterColumnFragment)
            }
        }

        return view
    }
}
