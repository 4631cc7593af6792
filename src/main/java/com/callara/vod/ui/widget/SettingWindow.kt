/*
 * Runs a full-screen popup that slides in from the start edge and lists the target's setting
 * categories in a vertical grid. It is sized to the display's real metrics. Each show builds a new
 * adapter, so the list always reflects the categories as they are when the window opens. Each
 * category is bound by SettingCategoryHolder2, which is given the target.
 */
package com.callara.vod.ui.widget

import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.WindowManager
import com.callara.vod.entity.setting.SettingCategory
import com.callara.vod.ui.holder.SettingCategoryHolder2
import com.callara.vod.view.TvVerticalGridView
import com.callara.vodlib.R
import com.xyz.base.app.adapter.StateRecyclerAdapter

class SettingWindow(context: Context, target: Target) : AbstractSettingWindow(context, target, R.layout.layout_album_play_setting_window) {

    private val settingList by lazy {
        contentView.findViewById<TvVerticalGridView>(R.id.tvgv_setting_list)
    }

    init {
        val dm = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // getRealMetrics includes the areas taken by system bars, so the window covers the whole
        // screen.
        wm.defaultDisplay.getRealMetrics(dm)
        width = dm.widthPixels
        height = dm.heightPixels
        isFocusable = true
        animationStyle = R.style.LeftInOutAnimationStyle
        settingList.setGravity(Gravity.CENTER)
    }

    override fun show() {
        showAtLocation(target.anchor, Gravity.START, 0, 0)
        // Categories of any other type are dropped from the list.
        val settingCategory = target.getSettingCategory().filterIsInstance<SettingCategory>()
        settingList.adapter = StateRecyclerAdapter(settingCategory, { parent, _ ->
            SettingCategoryHolder2(parent, target)
        })
    }
}
