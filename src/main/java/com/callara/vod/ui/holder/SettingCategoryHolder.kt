/*
 * Shows one setting category as an icon and a title in a menu row. setHighlighted changes the
 * selected state of both views together. While attached, the holder is registered as a global
 * focus listener on the view tree. When detached, it unregisters and disposes any subscription it
 * holds.
 */
package com.callara.vod.ui.holder

import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.callara.vod.entity.setting.SettingCategory
import com.callara.vod.ui.widget.AbstractSettingWindow
import com.callara.vodlib.R
import com.xyz.base.app.adapter.ItemViewHolder
import com.xyz.base.tvwidget.focusable.FocusableItemContainer
import io.reactivex.disposables.Disposable

class SettingCategoryHolder(
    parent: ViewGroup,
    private val target: AbstractSettingWindow.Target
) : ItemViewHolder<SettingCategory>(parent, R.layout.item_play_menu_items),
    ViewTreeObserver.OnGlobalFocusChangeListener {
    private val iconView by lazy { itemView.findViewById<AppCompatImageView>(R.id.iv_setting_item_icon) }
    private val titleView by lazy { itemView.findViewById<AppCompatTextView>(R.id.tv_setting_item_title) }
    private val containerView by lazy { itemView.findViewById<FocusableItemContainer>(R.id.fic_setting_item) }
    private var disposable: Disposable? = null

    override fun onAttached() {
        super.onAttached()
        // The view tree observer keeps this listener until it is removed, so this add must stay
        // paired with the removal in onDetached.
        itemView.viewTreeObserver.addOnGlobalFocusChangeListener(this)
    }

    override fun onDetached() {
        super.onDetached()
        itemView.viewTreeObserver.removeOnGlobalFocusChangeListener(this)
        disposable?.dispose()
    }

    /**
     * Highlight works through isSelected, not focus, so it can be shown on a row that does not
     * hold focus. The icon and the title always get the same value.
     */
    fun setHighlighted(high: Boolean) {
        iconView.isSelected = high
        titleView.isSelected = high
    }

    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
    }

    override fun bindItem(data: SettingCategory, position: Int) {
        // A rebind sets only the icon and the title and leaves the highlight as it was.
        iconView.setImageDrawable(data.icon)
        titleView.text = data.title
    }

}
