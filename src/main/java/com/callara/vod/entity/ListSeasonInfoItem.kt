/*
 * Gives SettingsAdapter the row text for one season by filling the season_2d string resource with
 * the season number.
 */
package com.callara.vod.entity

import android.content.Context
import com.callara.vod.ui.adapter.SettingsAdapter
import com.callara.vodlib.R
import com.xyz.module.vod.album.SeasonInfo

/**
 * 配合 [SettingsAdapter] 的列表项
 * 实现设置项[SettingsAdapter.ItemTextProvider.getItemText]接口
 */
class ListSeasonInfoItem(val seasonInfo: SeasonInfo
) : SettingsAdapter.ItemTextProvider {
    override fun getItemText(context: Context, position: Int): String {
        val seasonStr = context.resources.getString(R.string.season_2d)
        // Formats with the default locale.
        val seasonNumStr = String.format(seasonStr, seasonInfo.seasonNum)
        return seasonNumStr
    }

}
