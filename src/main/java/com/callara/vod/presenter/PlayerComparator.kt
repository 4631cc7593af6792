/*
 * Orders PlayerTrackInfo by sortOrder, highest first; any other element type throws
 * ClassCastException.
 */
package com.callara.vod.presenter

import com.callara.vod.player.PlayerTrackInfo
import java.util.Comparator

class PlayerComparator<T>:Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as PlayerTrackInfo).sortOrder, (o1 as PlayerTrackInfo).sortOrder)
    }
}
