/*
 * Shows one row of a settings menu: an icon, a title, a clickable settings block and a row of
 * sub-item tags loaded from the target. The holder listens to focus changes across the whole view
 * tree while it is attached, and expands the row only while focus is somewhere inside it. Binding
 * fills the static views, then subscribes to the target's sub-items and builds or reuses a
 * SubSettingItemTag for each one. Focus and click events go back to the target or to
 * focusListener.
 */
package com.callara.vod.ui.holder

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.callara.vod.entity.setting.AbstractCategory
import com.callara.vod.entity.setting.SettingCategory
import com.callara.vod.ui.widget.AbstractSettingWindow
import com.callara.vod.ui.widget.SubSettingItemTag
import com.callara.vodlib.R
import com.xyz.base.app.adapter.ItemViewHolder
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.tvwidget.focusable.FocusableItemContainer
import com.xyz.base.utils.Logger
import io.reactivex.disposables.Disposable

class SettingCategoryHolder2(parent: ViewGroup, private val target: AbstractSettingWindow.Target) : ItemViewHolder<SettingCategory>(parent, R.layout.item_play_menu_item), ViewTreeObserver.OnGlobalFocusChangeListener {
    private val iconView by lazy {
        itemView.findViewById<AppCompatImageView>(R.id.iv_setting_item_icon)
    }
    private val titleView by lazy {
        itemView.findViewById<AppCompatTextView>(R.id.tv_setting_item_title)
    }
    private val subItemContainer by lazy {
        itemView.findViewById<LinearLayout>(R.id.ll_setting_sub_item_container)
    }
    private val settingItemContainer by lazy {
        itemView.findViewById<FocusableItemContainer>(R.id.fic_setting_item)
    }
    private val settingContainer by lazy {
        itemView.findViewById<FocusableItemContainer>(R.id.fic_setting)
    }

    /**
     * Holds the sub-item load for the current binding; it is disposed on rebind and on detach so
     * an old load can't write into a recycled row.
     */
    private var subscription: Disposable? = null


    /**
     * Paired with removal in onDetached; without that, a detached holder would keep reacting to
     * focus anywhere in the window.
     */
    override fun onAttached() {
        super.onAttached()
        itemView.viewTreeObserver.addOnGlobalFocusChangeListener(this)
    }

    override fun onDetached() {
        super.onDetached()
        itemView.viewTreeObserver.removeOnGlobalFocusChangeListener(this)
        subscription?.dispose()
    }

    /**
     * Reacts to any focus move in the tree and asks whether focus now lies anywhere under this
     * row, not just on the row itself.
     */
    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        val hasFocus = itemView.hasFocus()
        updateSelection(hasFocus)
    }

    override fun bindItem(data: SettingCategory, position: Int) {
        iconView.setImageDrawable(data.icon)
        titleView.text = data.title
        // Stored so updateSelection can later decide whether the settings block may be shown.
        settingContainer.tag = data.settable

        settingContainer.setOnClickListener {
            target.processCategorySetting(data)
        }

        settingItemContainer.setOnFocusChangeListener { v, hasFocus ->
            Logger.log("v is $v hasfocus is $hasFocus")
            // Focus on the row itself reports false, the same as non-episode sub-items.
            if (hasFocus) {
                focusListener?.onCategoryFocusChanged(false)
            }
        }

        // A rebind first stops the previous load and clears its tags, so the first emission always
        // builds new views.
        subscription?.dispose()
        subItemContainer.removeAllViews()
        subscription = target.getSettingItem(data)
                .compose(RxHelper.defaultTransformer())
                .subscribe {
                    var index = 0
                    for (subItemData in it) {
                        // A child exists here only when the same subscription emits again; it is
                        // then reused instead of rebuilt.
                        val view = subItemContainer.getChildAt(index)
                        if (view == null) {
                            val subItemView = SubSettingItemTag(context)
                            subItemView.set(subItemData)
                            Logger.log("data.cat is ${data.cat}")
                            // sub items of this category only report the focused index, they get no click handling
                            if (data.cat == AbstractCategory.EPISODES) {
                                // Copies the loop counter, so each listener reports its own
                                // position rather than the final count.
                                val itemIndex = index
                                subItemView.setOnFocusChangeListener { subItemView, hasFocus ->
                                    if (hasFocus) {
                                        focusListener?.onSubItemFocused(itemIndex)
                                        focusListener?.onCategoryFocusChanged(true)
                                    }
                                }
                            } else {
                                subItemView.setOnFocusChangeListener { v, hasFocus ->
                                    if (hasFocus) {
                                        focusListener?.onCategoryFocusChanged(false)
                                    }
                                }
                                subItemView.setOnClickListener {
                                    // Clicking the tag that is already selected does nothing.
                                    if (!it.isSelected) {
                                        val itemView = it as SubSettingItemTag
                                        itemView.run {
                                            val subItem = mSettingItem
                                            // Items that are not selectAble ignore the click and
                                            // leave the selection unchanged.
                                            if (subItem.selectAble) {
                                                target.processSetting(subItem)
                                                val parent = parent as ViewGroup
                                                // Marks only the clicked tag as selected among its
                                                // siblings. For example, clicking the third of four
                                                // tags sets child 2 true and children 0, 1 and 3
                                                // false.
                                                for (index in 0 until parent.childCount) {
                                                    val child = parent.getChildAt(index)
                                                    child.isSelected = parent.getChildAt(index) == itemView
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            subItemContainer.addView(subItemView, index)
                        } else {
                            // A reused tag only gets new data and keeps the listeners it was given
                            // when it was created.
                            val subItemView = view as SubSettingItemTag
                            subItemView.set(subItemData)
                        }
                        index++
                    }
                    // Removes tags left over from a longer earlier list. For example, 5 children
                    // and 3 items gives removeViews(3, 2).
                    if (subItemContainer.childCount > index) {
                        subItemContainer.removeViews(index, subItemContainer.childCount - index)
                    }
                }
    }

    /**
     * The title is highlighted and the sub-items are shown only while the row holds focus. The
     * settings block also requires the settable flag.
     */
    private fun updateSelection(selected: Boolean) {
        titleView.isSelected = selected
        subItemContainer.visibility = if (selected) View.VISIBLE else View.GONE
        try {
            // If the tag is missing or not a Boolean, the cast throws. The settings block then
            // keeps its current visibility.
            val settable = settingContainer.tag as Boolean
            settingContainer.visibility = if (settable && selected) View.VISIBLE else View.GONE
        } catch (ignore: Throwable) {
            // tag not set to a Boolean yet
        }
    }


    /**
     * Optional; every call goes through a safe call, so with no listener the events are dropped.
     */
    var focusListener: CategoryFocusListener? = null

    interface CategoryFocusListener {
        /**
         * Episode sub-items pass true; the row itself and all other sub-items pass false.
         */
        fun onCategoryFocusChanged(closeOverlayViewWhenFocusChanged: Boolean)

        fun onSubItemFocused(index: Int)
    }
}
