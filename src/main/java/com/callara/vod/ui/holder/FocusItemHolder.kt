/*
 * Binds a header row with three click targets and seven placeholder frames that hold album cards.
 * bindItem wires the search, collect and ranking-list clicks. onAttached registers a focus
 * listener for the whole view tree, hides the frames and passes the bound channel, if any, to the
 * presenter's showFocusRequest. showFocusList fills the frames with AlbumItemHolder views and
 * reveals them, and onDetached removes the listener, so attach and detach must pair up. While
 * focus is inside this item, the focused view is raised with translationZ and the view losing
 * focus is lowered again.
 */
package com.callara.vod.ui.holder

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.callara.vod.base.DefaultItemHolder
import com.callara.vod.contract.SearchView
import com.callara.vod.entity.FocusX
import com.callara.vodlib.R
import com.xyz.base.tvwidget.focusable.FocusableItemContainer
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Channel

class FocusItemHolder(parent: ViewGroup) :
    DefaultItemHolder<Channel?>(parent, R.layout.item_focus),
    ViewTreeObserver.OnGlobalFocusChangeListener {

    private val searchView by lazy { itemView.findViewById<FocusableItemContainer>(R.id.iv_search) }
    private val collectView by lazy { itemView.findViewById<FocusableItemContainer>(R.id.iv_collect) }
    private val rankingListView by lazy { itemView.findViewById<FocusableItemContainer>(R.id.iv_ranking_list) }

    private val focusFrame1 by lazy { itemView.findViewById<FrameLayout>(R.id.v_focus_01) }
    private val focusFrame2 by lazy { itemView.findViewById<FrameLayout>(R.id.v_focus_02) }
    private val focusFrame3 by lazy { itemView.findViewById<FrameLayout>(R.id.v_focus_03) }
    private val focusFrame4 by lazy { itemView.findViewById<FrameLayout>(R.id.v_focus_04) }
    private val focusFrame5 by lazy { itemView.findViewById<FrameLayout>(R.id.v_focus_05) }
    private val focusFrame6 by lazy { itemView.findViewById<FrameLayout>(R.id.v_focus_06) }
    private val focusFrame7 by lazy { itemView.findViewById<FrameLayout>(R.id.v_focus_07) }

    /**
     * Reading the lazy frames here resolves all seven lookups at construction, after the
     * superclass has set itemView.
     */
    private val focusFrames = listOf(
        focusFrame1, focusFrame2, focusFrame3, focusFrame4,
        focusFrame5, focusFrame6, focusFrame7
    )

    /**
     * The frames take no focus themselves, so focus lands on the album cards inside, and turning
     * off clipping lets content draw beyond a frame's bounds.
     */
    init {
        focusFrames.forEach {
            it.isFocusable = false
            it.clipChildren = false
            it.clipToPadding = false
        }
    }

    override fun bindItem(data: Channel?, position: Int) {
        searchView.setOnClickListener {
            SearchView.ROUTER.openSearch(context)
        }
        collectView.setOnClickListener(SearchClickListener)
        rankingListView.setOnClickListener(RankingClickListener)
    }

    override fun onAttached() {
        super.onAttached()
        itemView.getViewTreeObserver().addOnGlobalFocusChangeListener(this)
        focusFrames.forEach { it.visibility = View.INVISIBLE }
        // A null channel skips the request, so the frames stay hidden.
        getItem()?.also(getPresenter()::showFocusRequest)
    }

    override fun showFocusList(focusXES: List<FocusX>) {
        // At most seven entries are shown: 10 entries fill every frame, and 3 entries fill the
        // first three. Frames past the list are skipped by the loop but are still made visible
        // below.
        var length = Math.min(focusFrames.size, focusXES.size)
        var i = 0
        while (i < length) {
            val focusX = focusXES[i]
            val group = focusFrames[i]
            val viewHolder = AlbumItemHolder(group)
            // Copies the frame's layout params with zero margins so the card is sized like its
            // frame.
            val params = ViewGroup.MarginLayoutParams(group.layoutParams)
            params.setMargins(0, 0, 0, 0)
            group.removeAllViews()
            group.addView(viewHolder.itemView, params)
            // Each entry's data must be an Album or the cast throws. The holder is created here,
            // so its bind and attach are called directly, bind first.
            viewHolder.bindItem(focusX.data as Album, i)
            viewHolder.onAttached()
            i += 1
        }
        focusFrames.forEach { it.visibility = View.VISIBLE }
    }

    override fun onDetached() {
        super.onDetached()
        itemView.getViewTreeObserver().removeOnGlobalFocusChangeListener(this)
    }

    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View) {
        // translationZ needs API 21. Only a view sitting at exactly 100 is reset, so other
        // elevations are left alone, and this runs even when the old focus lies outside this item.
        if (oldFocus != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
            oldFocus.translationZ == 100f
        ) {
            oldFocus.translationZ = 0f
        }
        // The listener hears focus changes across the whole view tree, so the hasFocus check
        // limits raising to views inside this item.
        if (itemView.hasFocus() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            newFocus.translationZ = 100f
        }
    }
}
