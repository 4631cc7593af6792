package com.callara.vod.ui.fragment

import com.jakewharton.rxbinding2.support.v7.widget.RecyclerViewScrollEvent
import io.reactivex.functions.Predicate

/**
 * Passes only events whose dy() value is below zero.
 */
internal object NegativeIndexFilter : Predicate<RecyclerViewScrollEvent> {

    override fun test(event: RecyclerViewScrollEvent): Boolean = event.dy() < 0
}
