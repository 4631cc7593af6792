/*
 * Album tile for a pop-up layer that fills in title, intro, score and poster from the album. On
 * focus it selects the title and reveals the info container. Focus and display work both go
 * through doOnInflated, so they apply once the asynchronous layout exists. cleanBitmap releases
 * the poster when the base class sees the view hidden.
 */
package com.callara.vod.ui.widget.album

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.callara.vod.withRequestOptions
import com.callara.vodlib.R
import com.xyz.module.vod.album.Album

/**
 * 弹层的专辑UI
 */
class PopAlbumView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractAlbumView(context, attrs, defStyleAttr) {

    init {
        enableFocusFrame(false)
    }

    /**
     * Unfocused tiles hide the info container with GONE, so only the focused tile shows its
     * details.
     */
    private fun handleItemFocusChange(gainFocus: Boolean) {
        findViewById<TextView>(R.id.tv_album_title)?.let {
            it.isSelected = gainFocus
        }
        findViewById<ConstraintLayout?>(R.id.cl_album_info_container)?.also {
            it.visibility = if (gainFocus) View.VISIBLE else View.GONE
        }
    }


    /**
     * Called only from the base visibility block, which runs after inflation, so the poster view
     * exists here; clearing the Glide request stops a pending load from setting the image again.
     */
    override fun cleanBitmap() {
        Glide.with(context).clear(findViewById<AppCompatImageView>(R.id.iv_album_poster))
        findViewById<AppCompatImageView>(R.id.iv_album_poster).setImageDrawable(null)

    }

    override fun getLayoutRes(): Int {
        return R.layout.widget_pop_album_view
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // Sharing one tag means a newer focus change replaces an older one still waiting for
        // inflation, so the latest focus state wins.
        doOnInflated("onFocusChanged") {
            handleItemFocusChange(gainFocus)
        }
    }

    override fun showAlbum(album: Album, posterOrientation: Int) {
        findViewById<TextView>(R.id.tv_album_title)?.text = album.name
        // The intro falls back to the album name when the description is null or empty.
        if (TextUtils.isEmpty(album.albumDesc)) {
            findViewById<AppCompatTextView>(R.id.tv_album_intro)?.text =
                album.name
        } else
            findViewById<AppCompatTextView>(R.id.tv_album_intro)?.text =
                album.albumDesc
        findViewById<TextView>(R.id.tv_album_score)?.text = album.score
        // RGB_565 halves bitmap memory compared with ARGB_8888 but drops alpha, and only the
        // decoded, center-cropped resource is cached on disk; the crossfade smooths the swap from
        // the previous image.
        Glide.with(context).load(album.getPoster(posterOrientation))
            .transition(DrawableTransitionOptions().crossFade())
            .withRequestOptions {
                it.priority(Priority.LOW)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            }.into(findViewById<AppCompatImageView>(R.id.iv_album_poster))
    }
}
