/*
 * A function object that builds an EpisodeSetItemHolder for each parent; viewType is ignored, and
 * invoke and createHolder produce the same result.
 */
package com.callara.vod.ui.activity

import android.view.ViewGroup
import com.callara.vod.ui.holder.EpisodeSetItemHolder

object EpisodeSetHolderFactory : (ViewGroup, Int) -> EpisodeSetItemHolder {
    override fun invoke(parent: ViewGroup, viewType: Int): EpisodeSetItemHolder {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): EpisodeSetItemHolder {
        return EpisodeSetItemHolder(parent)
    }
}
