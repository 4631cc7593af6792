/*
 * Shows one Album as a history tile with a name label, a poster and a play-progress bar, all from
 * the layout named by getLayoutRes. showAlbum sets the name, starts a low-priority Glide poster
 * load over a placeholder background and, for AlbumHistory, fills the bar. cleanBitmap cancels
 * that load and drops the image.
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
import com.xyz.module.vod.album.AlbumHistory
import kotlinx.android.synthetic.main.widget_history_album_view.view.*

class RecordAlbumView @JvmOverloads constructor(context: Context,attributeSet: AttributeSet? = null,defStyle:Int = 0)
    :AbstractAlbumView(context,attributeSet,defStyle)
{

    override fun getLayoutRes(): Int {
        return R.layout.widget_history_album_view
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        doOnInflated("onFocusChanged") {
            tv_name?.isSelected = gainFocus
        }
    }

    override fun showAlbum(album: Album, position: Int) {
        tv_name.text = album.name

        // The placeholder sits on the background, so it stays visible until Glide draws the poster
        // on top of it.
        iv_album_poster.setBackgroundResource(R.drawable.img_ablum_poster_placeholder)
        Glide.with(context)
            .load(album.getPoster(position))
            .transition(DrawableTransitionOptions().crossFade())
            .withRequestOptions {
                // RGB_565 uses 2 bytes per pixel instead of 4, and RESOURCE caches the decoded,
                // cropped result rather than the source file.
                it.priority(Priority.LOW)
                    .centerCrop()
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            }
            .into(iv_album_poster)


        if(album is AlbumHistory){
            // A duration of 3600 with a position of 900 fills a quarter of the bar, and other
            // album types leave the bar unchanged.
            pb_play_progress.max = album.duration
            pb_play_progress.progress = album.currentPosition
        }
    }

    override fun cleanBitmap() {
        Glide.with(context).clear(iv_album_poster)
        iv_album_poster.setImageDrawable(null)
    }
}
