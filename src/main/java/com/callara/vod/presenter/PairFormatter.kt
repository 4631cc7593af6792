package com.callara.vod.presenter

/**
 * Formats a pair as "first-second", e.g. ("a", 3) gives "a-3".
 */
object PairFormatter : (Pair<String, Int>) -> CharSequence {
    override fun invoke(it: Pair<String, Int>): CharSequence = "${it.first}-${it.second}"
}
