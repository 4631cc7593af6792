/*
 * Declares the base class for settings windows and the Target contract they depend on. The host
 * supplies categories, reactive item lists, episodes, subtitle data, the album and the anchor
 * view, and it receives clicks on items and categories, subtitle adjustments and episode switches.
 */
package com.callara.vod.ui.widget

import android.content.Context
import android.view.View
import com.callara.vod.base.BaseWindow
import com.callara.vod.base.IBaseMarker
import com.callara.vod.entity.setting.AbstractCategory
import com.callara.vod.entity.setting.AbstractItem
import com.callara.vod.entity.setting.SettingCategory
import com.xyz.module.vod.album.Album2
import com.xyz.module.vod.album.Album2.Episode
import com.xyz.module.vod.album.SubtitleAdjustment
import io.reactivex.Flowable

abstract class AbstractSettingWindow(context: Context, target: Target, style: Int) : BaseWindow<AbstractSettingWindow.Target>(context, target, style) {
    companion object {
        const val AROUTE_PATH_WINDOW_SVC_SETTINGS = "/window/settings/svc"
        const val AROUTE_PATH_WINDOW_POP_SETTINGS = "/window/settings/pop"
    }

    /**
     * Implemented by the host; a category row holder calls getSettingItem to fill its sub-items
     * and calls processSetting or processCategorySetting on clicks.
     */
    interface Target : IBaseMarker {
        /**
         * 获取设置项
         *
         * @param category 设置大类
         */
        fun getSettingItem(category: AbstractCategory): Flowable<out List<AbstractItem>>

        /**
         * 获取视频列表
         */
        fun getEpisodesList(player: Int): Flowable<out List<Episode>>?

        val anchor: View

        fun getSubtitleText(playPosition: Long): CharSequence

        fun getOriginalSubtitlePosition(): Float

        val album: Album2

        /**
         * 获取设置大项
         */
        fun getSettingCategory(): List<AbstractCategory>


        /**
         * 处理点击设置项时的事件
         *
         * @param item 点击的设置项
         */
        fun processSetting(item: AbstractItem, onSettingItemClick: (() -> Unit)? = null)


        /**
         * 处理点击设置大类时的事件
         *
         * @param category 点击的设置大类
         */
        fun processCategorySetting(category: SettingCategory)

        /**
         * Overload that takes a single item instead of a category; Kotlin picks between the two by
         * the argument's static type.
         */
        fun processCategorySetting(item: AbstractItem)

        fun processSubtitleAdjustment(adjustment: SubtitleAdjustment)

        fun switchPlay(episode: Episode)
    }
}
