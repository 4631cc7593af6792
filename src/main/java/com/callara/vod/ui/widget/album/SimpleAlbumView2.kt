/*
 * Binds one Album to a poster tile. showAlbum fills the titles, score, feature badges, quality tag
 * and episode line, and starts two low-priority Glide loads: one straight into the poster view and
 * one into a separate target for the corner mark. cornerMarkTarget is shared by showAlbum and
 * cleanBitmap, so either can cancel a pending corner-mark load before the tile is reused or
 * released. A focus change turns marquee scrolling on or off for the three text lines and flips
 * the activated state of the info background. showAlbum looks up child views directly, so the
 * layout from getLayoutRes must already be inflated when it is called.
 */
package com.callara.vod.ui.widget.album

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.callara.vod.view.MarqueeTextView
import com.callara.vod.withRequestOptions
import com.callara.vodlib.R
import com.xyz.module.support.view.SettableTextView
import com.xyz.module.vod.album.Album

/**
 * 显示海报和角标
 */
class SimpleAlbumView2 @kotlin.jvm.JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbstractAlbumView(context, attrs, defStyleAttr) {
    /**
     * The corner-mark request that is still in flight, or null when there is none. Its target is
     * not bound to a view, so clearing iv_l_mask does not cancel it; it has to be cleared through
     * this reference.
     */
    private var cornerMarkTarget: SimpleTarget<Drawable>? = null

    override fun getLayoutRes(): Int {
        return R.layout.widget_simple_album_view2
    }

    /**
     * Text scrolls only while the tile has focus and stops when focus leaves.
     */
    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        doOnInflated("onFocusChanged") {
            findViewById<MarqueeTextView>(R.id.tv_album_title).setMarqueeEnabled(gainFocus)
            findViewById<MarqueeTextView>(R.id.tv_album_title_en).setMarqueeEnabled(gainFocus)
            findViewById<MarqueeTextView>(R.id.tv_episode_info).setMarqueeEnabled(gainFocus)

            val info = findViewById<View>(R.id.v_info_bg)
            // The activated state lets a state-list drawable on v_info_bg change appearance with
            // focus.
            info.isActivated = gainFocus
        }
    }

    override fun cleanBitmap() {
        val poster = findViewById<AppCompatImageView>(R.id.iv_album_poster)
        Glide.with(this).clear(poster)
        val mask = findViewById<AppCompatImageView>(R.id.iv_l_mask)
        Glide.with(this).clear(mask)
        // Cancels the detached corner-mark load so its callback cannot later put an image into a
        // cleared tile.
        cornerMarkTarget?.let { Glide.with(this).clear(it) }
        cornerMarkTarget = null
        // Drawables are nulled after the clear calls, so neither view keeps a reference to the old
        // images.
        poster.setImageDrawable(null)
        mask.setImageDrawable(null)
    }

    override fun showAlbum(album: Album, index: Int) {
        val tv_album_title = findViewById<MarqueeTextView>(R.id.tv_album_title)
        tv_album_title.text = album.name
        val tv_album_title_en = findViewById<MarqueeTextView>(R.id.tv_album_title_en)
        tv_album_title_en.text = album.localizedTitle

        val tv_album_score = findViewById<AppCompatTextView>(R.id.tv_album_score)
        tv_album_score.text = album.score
        tv_album_title.paint.isAntiAlias = true
        tv_album_title_en.paint.isAntiAlias = true
        tv_album_score.paint.isAntiAlias = true

        // RGB_565 uses 2 bytes per pixel instead of 4, which halves the memory for each poster.
        // RESOURCE caches only the decoded, transformed image on disk.
        Glide.with(this).load(album.getPoster(index))
            .transition(DrawableTransitionOptions.withCrossFade())
            .withRequestOptions {
                it.priority(Priority.LOW).centerCrop().format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            }.into(findViewById<AppCompatImageView>(R.id.iv_album_poster))

        // Resets the mask before a new load. Without this, a recycled tile could keep showing the
        // previous album's corner mark, or a late callback from the old request could set it.
        val r_mask = findViewById<ImageView>(R.id.iv_l_mask)
        r_mask.visibility = View.GONE
        cornerMarkTarget?.let { Glide.with(this).clear(it) }
        cornerMarkTarget = null
        r_mask.setImageDrawable(null)


        // A blank or whitespace-only corner-mark value starts no load and leaves the mask hidden.
        if (album.getCornerMark().isNotBlank()) {
            cornerMarkTarget = Glide.with(this).load(album.getCornerMark()).withRequestOptions {
                it.priority(Priority.LOW).centerCrop().format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            }.into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable, transition: Transition<in Drawable>?
                ) {
                    // The mask becomes visible only after its image arrives, so no empty mask area
                    // shows while the load is pending.
                    val mask = findViewById<ImageView>(R.id.iv_l_mask)
                    mask.visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.iv_l_mask).setImageDrawable(resource)

                }
            })
        }

        val tv_multi_audio = findViewById<SettableTextView>(R.id.tv_multi_audio)
        if (album.hasMultitrack()) {
            tv_multi_audio.visibility = View.VISIBLE
            tv_multi_audio.paint.isAntiAlias = true
        } else {
            tv_multi_audio.visibility = View.GONE
        }
        val tv_multi_sub = findViewById<SettableTextView>(R.id.tv_multi_sub)
        if (album.hasMultilingual()) {
            tv_multi_sub.visibility = View.VISIBLE
            tv_multi_sub.paint.isAntiAlias = true
        } else {
            tv_multi_sub.visibility = View.GONE
        }
        // Level 0 and level 1 each show the quality tag with their own label, text colour and
        // background. Any other level hides the tag.
        when (album.getDefinitionLevel()) {
            0 -> {
                val tv_video_quality = findViewById<AppCompatTextView>(R.id.tv_video_quality)
                tv_video_quality.visibility = View.VISIBLE
                tv_video_quality.setText(R.string.bluray)
                tv_video_quality.paint.isAntiAlias = true
                tv_video_quality.setTextColor(Color.parseColor("#FFFFFF"))
                tv_video_quality.background = ColorDrawable(Color.parseColor("#0062AE"))
            }
            1 -> {
                val tv_video_quality = findViewById<AppCompatTextView>(R.id.tv_video_quality)
                tv_video_quality.visibility = View.VISIBLE
                tv_video_quality.setText(R.string._4k)
                tv_video_quality.paint.isAntiAlias = true
                tv_video_quality.setTextColor(Color.parseColor("#000000"))
                tv_video_quality.background = ColorDrawable(Color.parseColor("#FFC107"))

            }
            else -> {
                val tv_video_quality = findViewById<AppCompatTextView>(R.id.tv_video_quality)
                tv_video_quality.visibility = View.GONE
            }
        }


        val tv_episode_info = findViewById<MarqueeTextView>(R.id.tv_episode_info)
        // Visibility depends on isSeries, but the text below is built and assigned in every case.
        if (album.isSeries()) {
            tv_episode_info.visibility = View.VISIBLE
            tv_episode_info.paint.isAntiAlias = true
        } else {
            tv_episode_info.visibility = View.GONE
        }
        // Types 5 and 6 show episodeUpdatedText as given. Every other type shows either the
        // finished format filled with episodeTotal or the update format filled with episodeUpdated.
        val txt = if (album.type == 6 || album.type == 5) {
            album.getEpisodeUpdatedText()
        } else {
            if (album.isFinished()) {
                // With episodeTotal 24, the finished-series format string is filled with 24; an
                // unfinished album fills the update format with episodeUpdated instead.
                String.format(resources.getString(R.string.ep_end_desc_format), album.getEpisodeTotal())
            } else {
                val str = resources.getString(R.string.ep_update_desc_format)
                String.format(str, album.getEpisodeUpdated())
            }
        }
        // The text is set even when the view is GONE, so the view holds this album's text and not
        // a previous album's.
        tv_episode_info.text = txt
    }

}
