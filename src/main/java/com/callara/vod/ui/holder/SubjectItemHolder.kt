/*
 * Shows a SubjectX as a poster and a marquee title. A click opens the album page for an Album
 * built from id 0 plus the subject's channel and column ids.
 */
package com.callara.vod.ui.holder

import com.bumptech.glide.Glide
import android.view.View
import android.widget.ImageView
import com.callara.vod.base.DefaultItemHolder
import com.callara.vod.contract.AlbumPageView
import com.callara.vod.entity.SubjectX
import com.callara.vod.view.MarqueeTextView
import com.callara.vod.withRequestOptions
import com.xyz.module.vod.album.Album

class SubjectItemHolder protected constructor(itemView: View) : DefaultItemHolder<SubjectX>(itemView) {
    private lateinit var poster: ImageView
    private lateinit var title: MarqueeTextView

    override fun bindItem(data: SubjectX, position: Int) {
        // The poster is center-cropped to fill the image view, so parts of an image with a
        // different aspect ratio are cut off.
        Glide.with(context)
            .load(data.poster)
            .withRequestOptions {
                it.centerCrop()
            }.into(poster)
        title.text = data.title
        // The listener is reset on each bind so the click uses the current subject's ids.
        itemView.setOnClickListener {
            AlbumPageView.ROUTER.open(
                context,
                Album.fromIds(0, data.channelId, data.columnId)
            )
        }
    }
}
