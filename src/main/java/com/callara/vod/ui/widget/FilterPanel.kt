/*
 * Keeps one shared bottom popup that loads filter options from the product API, groups them into
 * lines and sends the user's selections to whichever screen is attached. A screen attaches as a
 * FilterPanelTarget, and the window wraps it in TargetWrapper, so the window's own target object
 * stays the same while screens come and go. The layout is inflated on the first attach, and view
 * setup asked for before then waits in a queue and runs in order. The filter request starts when
 * the window is built and is retried on show if it failed, and show needs an attached target.
 */
package com.callara.vod.ui.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.FocusFinder
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.callara.vod.VodAppState
import com.callara.vod.base.BaseWindow
import com.callara.vod.base.IBaseMarker
import com.callara.vod.entity.FilterItem
import com.callara.vod.view.FilterPanelView2
import com.callara.vodlib.R
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.service.ServiceManager
import com.xyz.module.support.view.SettableTextView
import java.util.LinkedList

object FilterPanel {
    /**
     * Shared by all screens and replaced only through getInstance.
     */
    private var filterPaWindow: FilterPanelWindow? = null
    fun getInstance(context: Context): FilterPanelWindow {
        // The first context creates the shared window. Later contexts are ignored until that
        // activity is destroyed; then this context gets a new window with the attached target.
        return filterPaWindow?.takeUnless { it.context != context && (it.context as? Activity)?.isDestroyed == true }
            ?: FilterPanelWindow(context).also { window -> filterPaWindow?.target?.innerTarget?.let { window.attach(it) }; filterPaWindow = window }
    }

    class FilterPanelWindow(context: Context) : BaseWindow<FilterPanelWindow.TargetWrapper>(context, FilterPanelWindow.TargetWrapper()) {
        /**
         * Setup actions waiting for the layout; attach runs them first-in first-out once it
         * inflates contentView.
         */
        private val doAfterContentViewSet: LinkedList<(View) -> Unit> by lazy {
            LinkedList<(View) -> Unit>()
        }
        /**
         * True from the start of a request until it fails, so show reloads only after an error,
         * never while a request is running or after it succeeded.
         */
        private var filterRequested = false

        init {
            this.isFocusable = true
            this.width = ViewGroup.LayoutParams.MATCH_PARENT
            this.height = ViewGroup.LayoutParams.WRAP_CONTENT
            this.animationStyle = R.style.BottomInOutAnimationStyle
            this.enableDismissDelayedly(false)
            // Deferred because the layout may not exist yet. Every tag change sends the selected
            // items of all lines, flattened in map order, to the current target, and each tag's
            // tag must be a FilterItem or the cast throws.
            afterContentViewSet {
                val fpv = it.findViewById<FilterPanelView2>(R.id.fpv_filter_panel)
                fpv.addTagChangeListener(object : FilterPanelView2.TagChangeListener {
                    override fun onTagChanged(map: Map<Any, Array<FilterPanelView2.FilterTag>>) {
                        val items =
                            map.toList().map { it.second }.map { it.map { it.getTag() as FilterItem } }.flatten()
                        target.processFilterItems(items)
                    }

                })
                it.findViewById<SettableTextView>(R.id.tv_clear_tag).setOnClickListener {
                    fpv.clearSelection()
                }
            }
            // Runs at construction; if contentView is still null, the progress bar and clear
            // button updates in loadFilter find nothing to change.
            loadFilter()
        }

        /**
         * Runs the action now if the layout exists, otherwise queues it for attach.
         */
        private fun afterContentViewSet(action: (View) -> Unit) {
            if (contentView == null)
                doAfterContentViewSet.add(action)
            else action(contentView)
        }

        /**
         * True only when nothing focusable lies above the focused view. With no contentView, or
         * when the search throws (for example if the content view is not a ViewGroup), the result
         * stays false and the key is handled normally.
         */
        private fun canNotMoveUp(): Boolean {
            var result = false
            contentView?.let {
                try {
                    (it as ViewGroup)
                    result = null == FocusFinder.getInstance().findNextFocus(
                        it,
                        it.findFocus(),
                        View.FOCUS_UP
                    )
                } catch (e: Throwable) {
                }
            }
            return result
        }

        @SuppressLint("CheckResult")
        private fun loadFilter() {
            filterRequested = true
            ServiceManager.createProductApi().fetchFilterParams(VodAppState.productName)
                .map { it.result?.sortedBy { it.sort }?.map { FilterItem.apply(it) }?.flatten() ?: emptyList() }
                .compose(RxHelper.defaultTransformer<List<FilterItem>>())
                .doOnSubscribe {
                    contentView?.findViewById<ProgressBar>(R.id.pb_loading)?.visibility = View.VISIBLE
                    contentView?.findViewById<ProgressBar>(R.id.pb_loading)?.requestFocus()
                    contentView?.findViewById<SettableTextView>(R.id.tv_clear_tag)?.visibility = View.GONE
                }.doFinally {
                    contentView?.findViewById<ProgressBar>(R.id.pb_loading)?.visibility = View.GONE
                    contentView?.findViewById<SettableTextView>(R.id.tv_clear_tag)?.visibility = View.VISIBLE
                }.subscribe({
                    setFilterItems(it)
                }, {
                    // Cleared so the next show retries the request.
                    filterRequested = false
                    it.printStackTrace()
                })
        }

        private fun setFilterItems(list: List<FilterItem>) {
            // Keyed by type, including null; LinkedHashMap keeps the order in which each type
            // first appears.
            val groups = LinkedHashMap<Int?, FilterPanelView2.FilterLine>()
            list.forEach {
                val key = it.type
                val value: FilterPanelView2.FilterLine? = groups[key]
                var filterLine = value

                if (filterLine == null) {
                    filterLine = FilterPanelView2.FilterLine(
                        title = it.getTypeName(),
                        lineTag = it.type,
                        items = ArrayList<FilterPanelView2.FilterTag>()
                    )
                    groups.put(key, filterLine)
                }
                (filterLine.getItems() as MutableList).add(FilterPanelView2.FilterTag(it.getName(), it))
            }
            val sortedKey = list.map { it.type }.let {
                groups.toList().sortedBy { pair -> it.indexOf(pair.first) }
            }.map { it.second }

            // Deferred if the response arrives before the first attach.
            afterContentViewSet {
                it.findViewById<FilterPanelView2>(R.id.fpv_filter_panel).setPanelLine(sortedKey)
                it.findViewById<FilterPanelView2>(R.id.fpv_filter_panel).requestDefaultFocus()
            }
        }

        /**
         * Swaps in the new screen. The layout is inflated only once, with the first anchor's
         * context, and later attaches only change the target.
         */
        fun attach(t: FilterPanelTarget) {
            try {
                this.target.innerTarget = t
                if (contentView == null) {
                    // If inflation throws, the catch below leaves contentView null and the queue
                    // intact for the next attach.
                    contentView = LayoutInflater.from(t.anchor.context)
                        .inflate(R.layout.layout_filter_panel, null, false)
                    // Polling removes each action before running it, so an action that throws is
                    // dropped while the ones behind it stay queued.
                    while (true) {
                        val action = doAfterContentViewSet.poll() ?: break
                        action(contentView)
                    }
                }
            } catch (e: Throwable) {
            }
        }

        fun detach(t: FilterPanelTarget) {
            // Only the currently attached screen can clear itself, so a late detach from an old
            // screen does not unhook a newer one.
            if (target.innerTarget == t)
                target.innerTarget = null
        }

        override fun onKeyEventDispatched(event: KeyEvent): Boolean {
            // At the top edge, pressing up closes the panel and consumes the key instead of moving
            // focus.
            return if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN &&
                canNotMoveUp()
            ) {
                dismiss()
                true
            } else
                super.onKeyEventDispatched(event)
        }

        override fun show() {
            // Without a target there is no anchor, and reading TargetWrapper.anchor would throw.
            if (target.innerTarget == null) return
            if (!filterRequested) loadFilter()
            showAtLocation(
                target.anchor,
                Gravity.BOTTOM,
                0,
                0
            )
            // When the screen is not already filtered, the panel's current selection is applied at
            // once, so the screen matches what the panel shows.
            afterContentViewSet {
                if (!target.isShowingFilteredContent) {
                    val map = it.findViewById<FilterPanelView2>(R.id.fpv_filter_panel).getCurrentSelectedItems()
                    target.processFilterItems(map.values.map { it.map { it.getTag() as FilterItem } }.flatten())
                }
            }
            contentView?.findViewById<FilterPanelView2>(R.id.fpv_filter_panel)?.requestDefaultFocus()
        }

        /**
         * Fixed target for BaseWindow that forwards to the attached screen. With no screen
         * attached, processFilterItems does nothing and isShowingFilteredContent is false.
         */
        class TargetWrapper(var innerTarget: FilterPanelTarget? = null) : FilterPanelTarget {
            override fun processFilterItems(list: List<FilterItem>) {
                innerTarget?.processFilterItems(list)
            }

            override val isShowingFilteredContent: Boolean
                get() = innerTarget?.isShowingFilteredContent == true
            override val anchor: View
                get() = innerTarget?.anchor!!
        }
    }

    /**
     * Implemented by a screen that receives the selected items and provides the view the popup is
     * shown against.
     */
    interface FilterPanelTarget : IBaseMarker {
        fun processFilterItems(list: List<FilterItem>)
        val isShowingFilteredContent: Boolean
        val anchor: View
    }
}
