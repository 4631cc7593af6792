/*
 * Gives the same fixed answers for every key; the Format passed in is not kept.
 */
package com.xyz.library.player.exo

import com.google.android.exoplayer2.Format
import com.xyz.module.play.core.PlayerOptions

class FormatStub(exoFormat: Format) : PlayerOptions {

    override fun getInteger(key: String): Int {
        return -1
    }

    override fun getString(key: String): String {
        return ""
    }
}
