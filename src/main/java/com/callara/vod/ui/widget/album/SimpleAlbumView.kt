/*
 * Shows one Album as a simple tile with a name label and a poster, from the layout named by
 * getLayoutRes. showAlbum sets the name and starts a low-priority, center-cropped Glide poster
 * load over a placeholder background. cleanBitmap cancels that load and drops the image, and focus
 * changes mark the label as selected.
 */
package com.callara.vod.ui.widget.album

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.callara.vod.withRequestOptions
import com.callara.vodlib.R
import com.xyz.module.vod.album.Album
import kotlinx.android.synthetic.main.widget_simple_album_view.view.*

class SimpleAlbumView @JvmOverloads constructor(context: Context,attributeSet: AttributeSet? = null,defStyle:Int = 0)
    :AbstractAlbumView(context,attributeSet,defStyle)
{

    override fun getLayoutRes(): Int {
        return R.layout.widget_simple_album_view
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        doOnInflated("onFocusChanged") {
            tv_name.isSelected = gainFocus
        }
    }

    override fun showAlbum(album: Album, position: Int) {
        tv_name.text = album.name

        // The placeholder is a background, so it stays visible behind the poster until a drawable
        // arrives.
        iv_album_poster.setBackgroundResource(R.drawable.img_ablum_poster_placeholder)
        Glide.with(context)
            .load(album.getPoster(position))
            .transition(DrawableTransitionOptions().crossFade())
            .withRequestOptions {
                it.priority(Priority.LOW)
                    .centerCrop()
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            }
            .into(iv_album_poster)

    }
    override fun cleanBitmap() {
        // Clearing through Glide cancels any in-flight request for this view, so a late load
        // cannot fill it again after the drawable is nulled.
        Glide.with(context).clear(iv_album_poster)
        iv_album_poster.setImageDrawable(null)
    }
}
