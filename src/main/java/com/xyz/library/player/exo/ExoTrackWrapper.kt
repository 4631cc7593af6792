/*
 * Adapts one ExoPlayer Format and its renderer type to the player module's TrackInfo. It uses the
 * Format's own text for display and a FormatStub for options.
 */
package com.xyz.library.player.exo

import com.google.android.exoplayer2.Format
import com.xyz.module.play.core.PlayerOptions
import com.xyz.module.play.core.TrackInfo

class ExoTrackWrapper(val rendererType: Int, val exoFormat: Format) : TrackInfo {

    private val formatInfo by lazy {
        FormatStub(exoFormat)
    }

    override fun getFormat(): PlayerOptions {
        return formatInfo
    }

    override fun getInfoInline(): String {
        return exoFormat.toString()
    }

    override fun getLanguage(): String? {
        return exoFormat.language
    }

    override fun getTrackType(): Int {
        // Maps the ExoPlayer track type onto the player module's track type
        return when (rendererType) {
            -1 -> 0
            // For example, renderer type 1 gives 2, 2 gives 1, and any unlisted value such as 7
            // gives 0.
            1 -> 2
            2 -> 1
            3 -> 4
            4 -> 5
            else -> 0
        }
    }

    override fun toString(): String {
        return getInfoInline()
    }
}
