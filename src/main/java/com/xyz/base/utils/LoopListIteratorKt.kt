/*
 * Builds a LoopListIterator only for non-empty lists and returns null otherwise.
 */
package com.xyz.base.utils

fun <T: Any?> List<T>.loopListIterator(): LoopListIterator<T>? =
    when {
        this.isNotEmpty() -> LoopListIterator(this)
        else -> null
    }
