/*
 * Same "first-second" format as PairFormatter, e.g. ("x", 7) gives "x-7".
 */
package com.callara.vod.presenter

object PlayerSummaryFormatter : (Pair<String, Int>) -> CharSequence {
    override fun invoke(it: Pair<String, Int>): CharSequence = "${it.first}-${it.second}"
}
