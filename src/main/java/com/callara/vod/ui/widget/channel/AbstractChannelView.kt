/*
 * Base frame for a view that shows one Channel: assigning channel stores it and at once hands it
 * to the subclass's showChannel to render.
 */
package com.callara.vod.ui.widget.channel

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.xyz.module.vod.album.Channel

abstract class AbstractChannelView @JvmOverloads constructor(
    context:Context,
    attributeSet:AttributeSet?=null,
    defStyleAttr:Int=0
): FrameLayout(context, attributeSet, defStyleAttr) {

    /**
     * Unset until the first assignment, so reading channel before then throws.
     */
    private lateinit var thisChannel:Channel
    var channel:Channel
        get() = thisChannel
        set(value) {
            thisChannel = value
            showChannel(value)
        }

    abstract fun showChannel(channel: Channel)


}
