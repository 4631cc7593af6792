/*
 * Shows a full-screen popup at the bottom of the target's anchor, opening with a single audio
 * entry. Init stores the audio-track category in that entry's tag. Clicking the entry hides it and
 * streams the target's items for that category into a container, one SimpleSettingsWindowItem row
 * each. Picking a row applies it through the target and marks only that row selected. The first
 * dismiss collapses the rows back to the entry and restarts the timed dismissal, and a later one
 * closes the window.
 */
package com.callara.vod.ui.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.callara.vod.entity.setting.AbstractCategory
import com.callara.vodlib.R
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.tvwidget.focusable.FocusableItemContainer
import io.reactivex.Flowable

@Route(path = "/window/settings/pop")
class PopSettingWindow(context: Context, target: Target)
    : AbstractSettingWindow(context, target, R.layout.layout_pop_setting_window) {


    private val ficAudio by lazy {
        contentView.findViewById<FocusableItemContainer>(R.id.fic_audio)
    }

    private val llSettingsItemContainer by lazy {
        contentView.findViewById<LinearLayout>(R.id.ll_setting_items_container)
    }

    init {
        val displayMetrics = context.resources.displayMetrics
        width = displayMetrics.widthPixels
        height = displayMetrics.heightPixels
        isFocusable = true
        animationStyle = R.style.BottomInOutAnimationStyle
        // Only AUDIO_TRACK categories are kept. With several, the last one wins, and with none the
        // tag stays null, so the click handler returns at once.
        target.getSettingCategory()
                .forEach {
                    when (it.cat) {
                        AbstractCategory.AUDIO_TRACK -> {
                            ficAudio.tag = it
                        }
                    }
                }

        ficAudio.setOnClickListener {
            val settingCategory = it.tag as? AbstractCategory ?: return@setOnClickListener
            // The entry is hidden as soon as it is clicked, before any item has loaded.
            it.visibility = View.GONE
            // The rows are views, so they are built on the main thread, after the items arrive.
            target.getSettingItem(settingCategory).flatMap {
                Flowable.fromIterable(it)
            }.compose(RxHelper.defaultTransformer()).map {
                val window = SimpleSettingsWindowItem(context, it)
                window.setOnClickListener {
                    // Clicking the row that is already selected does nothing, so the same setting
                    // is not applied twice.
                    if (!window.isSelected) {
                        target.processSetting(window.item)
                        val parent = window.parent as ViewGroup
                        for (i in 0 until parent.childCount) {
                            // This cast relies on the container holding only rows added by this
                            // handler.
                            val child = parent.getChildAt(i) as SimpleSettingsWindowItem
                            child.isSelected = child == window
                        }
                    }
                }
                window
            }
                    .doOnSubscribe {
                        llSettingsItemContainer.visibility = View.VISIBLE
                        llSettingsItemContainer.removeAllViews()
                    }.subscribe({
                        llSettingsItemContainer.addView(it)
                        // Focus moves to each row whose item is marked selected, so if there are
                        // several, the last one added ends up focused.
                        if (it.item.selected) it.requestFocus()
                    }, {
                        it.printStackTrace()
                    })
        }
    }

    override fun delayOfDismiss(): Long {
        return 10000L
    }

    override fun show() {
        // Clears rows left from the last showing, so reopening starts with only the entry's rows
        // rebuilt on click.
        llSettingsItemContainer.removeAllViews()
        showAtLocation(target.anchor, Gravity.BOTTOM, 0, 0)
    }

    /**
     * When the rows are on screen, this acts as a step back to the entry instead of closing the
     * window.
     */
    override fun dismiss() {
        if (llSettingsItemContainer.isShown) {
            llSettingsItemContainer.visibility = View.GONE
            ficAudio.visibility = View.VISIBLE
            ficAudio.requestFocus()
            dismissDelayedly()
        } else {
            super.dismiss()
        }
    }
}
