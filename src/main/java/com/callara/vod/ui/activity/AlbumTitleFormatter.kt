/*
 * Turns an Album into display text built from its name.
 */
package com.callara.vod.ui.activity

import com.xyz.module.vod.album.Album

object AlbumTitleFormatter : (Album) -> CharSequence {
    override fun invoke(album: Album): CharSequence {
        return album.name + "}"
    }
}
