/*
 * Function that shows a setting item as its title(), in the form joinToString takes as a
 * transform.
 */
package com.callara.vod.presenter

import com.callara.vod.entity.setting.SettingCategory

object SettingItemTitleFormatter : (SettingCategory.SettingItem) -> CharSequence {
    override fun invoke(categoryItem: SettingCategory.SettingItem): CharSequence = categoryItem.title()
}
