/*
 * A module-internal function object that builds a VarietyItemHolder for each parent; viewType is
 * ignored, and invoke simply delegates to createHolder.
 */
package com.callara.vod.ui.activity

import android.view.ViewGroup
import com.callara.vod.ui.holder.VarietyItemHolder

internal object VarietyHolderFactory : (ViewGroup, Int) -> VarietyItemHolder {
    override fun invoke(parent: ViewGroup, viewType: Int): VarietyItemHolder {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): VarietyItemHolder {
        return VarietyItemHolder(parent)
    }
}
