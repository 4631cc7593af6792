/*
 * Shows a channel as two text lines, its name and its localized name, inside a layout inflated
 * into this frame. Selection set on the frame is passed on to both texts, and focus on the
 * inflated layout marks the name text as activated.
 */
package com.callara.vod.ui.widget.channel

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.callara.vodlib.R
import com.xyz.module.vod.album.Channel

class TextChannelView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractChannelView(context, attributeSet, defStyleAttr) {

    init {
        // The layout is inflated without attaching it and added on the next line; this frame is
        // passed only to build its layout params.
        val inflate = LayoutInflater.from(context).inflate(
            R.layout.widget_text_channel,
            this,
            false
        )
        addView(inflate)

        // The listener sits on the inflated child rather than on this frame, which is made
        // non-focusable below, so the child's focus drives the activated state.
        inflate.onFocusChangeListener = object : OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                findViewById<AppCompatTextView>(R.id.tv_channel_name).isActivated = hasFocus
            }
        }
        isFocusable = false
    }

    /**
     * Mirrors the frame's selected state onto both texts so their selected styling follows the
     * frame.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        findViewById<AppCompatTextView>(R.id.tv_channel_name).isSelected = selected
        findViewById<AppCompatTextView>(R.id.tv_channel_name_en).isSelected = selected
    }

    override fun showChannel(channel: Channel) {
        findViewById<AppCompatTextView>(R.id.tv_channel_name).text = channel.name
        findViewById<AppCompatTextView>(R.id.tv_channel_name_en).text =
            channel.localizedName
    }
}
