package com.callara.vod.presenter

import io.reactivex.functions.Function

/**
 * Merges label-count pairs into one pair.
 */
object PairMerger : Function<List<Pair<String, Int>>, Pair<String, Int>> {
    override fun apply(it: List<Pair<String, Int>>): Pair<String, Int> {
        // E.g. [("a",2),("b",3)] gives ("a-2|b-3", 5); an empty list gives an empty label and 0.
        return Pair(
            it.joinToString(separator = "|", transform = PairFormatter),
            it.sumBy { it.second }
        )
    }
}
