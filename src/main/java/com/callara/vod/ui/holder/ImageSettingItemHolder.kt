/*
 * Setting item holder that only inflates the sub-image layout; it binds no data and ignores state
 * changes, so the row shows the layout as it is.
 */
package com.callara.vod.ui.holder

import android.view.ViewGroup
import com.callara.vod.base.DefaultItemHolder
import com.callara.vod.entity.setting.AbstractItem
import com.callara.vodlib.R
import com.xyz.base.app.adapter.ListItemState

class ImageSettingItemHolder(parent: ViewGroup) :
    DefaultItemHolder<AbstractItem>(parent, R.layout.item_setting_sub_image) {

    override fun bindItem(data: AbstractItem, position: Int) {
    }

    override fun applyState(state: ListItemState) {
    }
}
