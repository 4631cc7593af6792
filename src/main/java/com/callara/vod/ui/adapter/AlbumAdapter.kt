/*
 * Recycler adapter over albums whose holders are AlbumItemHolder instances. Each holder receives
 * the resolved view type plus first, second and viewType.
 */
package com.callara.vod.ui.adapter

import com.callara.vod.ui.holder.AlbumItemHolder
import com.xyz.base.app.adapter.ItemViewHolder
import com.xyz.base.app.adapter.StateRecyclerAdapter
import com.xyz.module.vod.album.Album

class AlbumAdapter(
        items: List<Album>,
        viewType: Int = 1,
        first:Int=0,
        second:Int=0
) : StateRecyclerAdapter<Album, ItemViewHolder<Album>>(items, { viewGroup, type ->
    AlbumItemHolder(viewGroup, type, first,second,viewType)
}, ItemViewTypeResolver)
