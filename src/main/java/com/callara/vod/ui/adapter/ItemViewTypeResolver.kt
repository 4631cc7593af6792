/*
 * Maps items to view types: history gives 3, channel gives 4, bean albums of type -1 give 5, and
 * other bean albums are chosen by the holder path.
 */
package com.callara.vod.ui.adapter

import com.callara.vod.VodAppState
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.BeanAlbum
import com.xyz.module.vod.album.ChannelAlbumItem
import com.xyz.module.vod.album.LocalAlbumHistoryImpl

object ItemViewTypeResolver : (Album, Int) -> Int {
    override fun invoke(item: Album, position: Int): Int = when {
        item is LocalAlbumHistoryImpl -> 3

        item is BeanAlbum -> when (item.type) {
            -1 -> 5
            else -> {
                // The path is read from VodAppState on every call. An unrecognised path, like any
                // unmatched item, yields -1.
                when (VodAppState.albumItemPath) {
                    "/holder/vertical_album_item/svc" -> 0
                    "/holder/vertical_album_item/svc2" -> 6
                    "/holder/vertical_album_item/pop" -> 1
                    else -> -1
                }
            }
        }
        item is ChannelAlbumItem -> 4
        else -> -1
    }
}
