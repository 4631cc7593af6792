/*
 * Rx mapper that turns a list of per-channel album lists into a map keyed by channel id.
 */
package com.callara.vod.presenter

import com.xyz.base.utils.Logger
import com.xyz.module.vod.album.Album
import io.reactivex.functions.Function

object ChannelGrouper : Function<List<List<Album>>, Map<Int, List<Album>>> {
    override fun apply(result: List<List<Album>>): Map<Int, List<Album>> {
        Logger.i()
        // The key is the first album's channelId, or 0 for an empty list; if two lists share a
        // key, last() keeps only the later one.
        return result.groupBy { it.getOrNull(0)?.channelId ?: 0 }
                .mapValues { it.value.last() }
    }
}
