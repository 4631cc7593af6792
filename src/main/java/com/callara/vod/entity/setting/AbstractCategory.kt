/*
 * Base for a settings category whose title string and icon drawable come from resource ids that
 * subclasses supply. Both are looked up through the held context each time the property is read.
 */
package com.callara.vod.entity.setting

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.res.ResourcesCompat

abstract class AbstractCategory(internal val context: Context) {

    companion object {
        const val SUBTITLE_TRACK = 4
        const val AUDIO_TRACK = 2
        const val EPISODES = 100
        const val PLAYER_SPEED = 101
        const val PLAY_LINE = 102
        const val CHANGE_PLAYER = 103
        const val SCALE = 98

        const val RATIO = 99
    }

    internal abstract fun iconRes(): Int
    internal abstract fun titleRes(): Int

    val title: String
        get() {
            return context.resources.getString(titleRes())
        }

    abstract val cat: Int

    /**
     * Resolves against the context theme; the result is nullable, so callers must handle a missing
     * drawable.
     */
    val icon: Drawable?
        get() = ResourcesCompat.getDrawable(context.resources, iconRes(), context.theme)
}
