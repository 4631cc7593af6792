/*
 * Compares by Track._when with the arguments swapped; any element that is not a Track throws
 * ClassCastException.
 */
package com.callara.vod.presenter

import com.callara.vod.entity.Track
import java.util.Comparator

// 降序（时间最新在最前）
class TrackWhenComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int = compareValues((o2 as Track)._when, (o1 as Track)._when)
}
