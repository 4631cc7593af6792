/*
 * Fills a card view from an Album: titles, score, a Glide-loaded poster, an optional corner-mark
 * image, and badges for multiple audio tracks, subtitles, definition level, Dolby and episode
 * progress. showAlbum binds all of it, and onFocusChanged switches marquee scrolling and the info
 * background's activated state through doOnInflated. The corner-mark request is kept in maskTarget
 * so that the next showAlbum or cleanBitmap can cancel it. Otherwise an image from the previous
 * album could still arrive on this card. cleanBitmap cancels both image requests and drops their
 * drawables.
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

class SvcAlbumView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractAlbumView(context, attrs, defStyleAttr) {

    /**
     * Holds the corner-mark load that is still pending. It is set only when the album has a
     * non-blank mark, and it is reset to null by every showAlbum and cleanBitmap call.
     */
    private var maskTarget: SimpleTarget<Drawable>? = null

    override fun getLayoutRes(): Int {
        return R.layout.widget_svc_album_view2
    }

    override fun onFocusChanged(
        gainFocus: Boolean,
        direction: Int,
        previouslyFocusedRect: Rect?
    ) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // All three titles scroll only while the card has focus. Setting isActivated adds the
        // activated state to v_info_bg's drawable state, so a state-aware background can follow
        // focus.
        doOnInflated("onFocusChanged"){
            findViewById<MarqueeTextView>(R.id.tv_album_title).setMarqueeEnabled(gainFocus)
            findViewById<MarqueeTextView>(R.id.tv_album_title_en).setMarqueeEnabled(gainFocus)
            findViewById<MarqueeTextView>(R.id.tv_episode_info).setMarqueeEnabled(gainFocus)
            findViewById<View>(R.id.v_info_bg).isActivated = gainFocus
        }
    }

    @Suppress("DEPRECATION")
    override fun showAlbum(album: Album, drawablePosition: Int) {

        findViewById<MarqueeTextView>(R.id.tv_album_title).apply {
            text = album.name
        }

        findViewById<MarqueeTextView>(R.id.tv_album_title_en).apply {
            text = album.localizedTitle
        }

        findViewById<AppCompatTextView>(R.id.tv_album_score).apply {
            text = album.score
        }

        findViewById<MarqueeTextView>(R.id.tv_album_title).apply{
            paint.isAntiAlias = true
        }

        findViewById<MarqueeTextView>(R.id.tv_album_title_en).apply{
            paint.isAntiAlias = true
        }

        findViewById<AppCompatTextView>(R.id.tv_album_score).apply {
            paint.isAntiAlias = true
        }


        // into(ImageView) replaces any earlier Glide request on the same poster view, so rebinding
        // needs no manual clear here. RGB_565 drops alpha to use less memory per pixel. The
        // RESOURCE strategy caches the decoded, cropped result.
        Glide.with(this)
            .load(album.getPoster(drawablePosition))
            .transition(DrawableTransitionOptions().crossFade())
            .withRequestOptions {
                it.priority(Priority.LOW)
                    .centerCrop()
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            }
            .into(findViewById<AppCompatImageView>(R.id.iv_album_poster))

        // The mask is hidden and any earlier mark request is cancelled before a new load may
        // start. A recycled card whose new album has a blank mark therefore stays GONE and never
        // shows the old mark.
        val maskIV = findViewById<ImageView>(R.id.iv_l_mask)
        maskIV.visibility = GONE
        maskTarget?.let { Glide.with(this).clear(it) }
        maskTarget = null

        // The corner mark is only shown once its image has been loaded
        if(album.getCornerMark().isBlank().not()) {
            // A custom target is used instead of the view itself, so the view becomes visible only
            // in onResourceReady. No failure callback is overridden, so a failed load leaves the
            // mask hidden.
            maskTarget = Glide.with(this)
                .load(album.getCornerMark())
                .withRequestOptions {
                    it.priority(Priority.LOW)
                        .centerCrop()
                        .format(DecodeFormat.PREFER_RGB_565)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                }
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        maskIV.visibility = VISIBLE
                        maskIV.setImageDrawable(resource)
                    }

                })
        }

        findViewById<SettableTextView>(R.id.tv_multi_audio).apply {
            if (album.hasMultitrack()){
                paint.isAntiAlias = true
                visibility = VISIBLE
            }else{
                visibility = GONE
            }
        }

        findViewById<SettableTextView>(R.id.tv_multi_sub).apply {
            if (album.hasMultilingual()){
                paint.isAntiAlias = true
                visibility = VISIBLE
            }else{
                visibility = GONE
            }
        }

        // Level 0 gives the bluray label, white on blue. Level 1 gives the 4K label, black on
        // amber. Any other level hides the badge.
        when (album.getDefinitionLevel()) {
            0 ->                 findViewById<AppCompatTextView>(R.id.tv_video_quality).apply {
                visibility = VISIBLE
                setText(R.string.bluray)
                paint.isAntiAlias = true
                setTextColor(Color.parseColor("#FFFFFF"))
                background = ColorDrawable(Color.parseColor("#0062AE"))
            }

            1 ->  findViewById<AppCompatTextView>(R.id.tv_video_quality).apply {
                visibility = VISIBLE
                setText(R.string._4k)
                paint.isAntiAlias = true
                setTextColor(Color.parseColor("#000000"))
                background = ColorDrawable(Color.parseColor("#FFC107"))
            }

            else ->                 findViewById<AppCompatTextView>(R.id.tv_video_quality).apply {
                visibility = GONE
            }
        }

        // The Dolby icon needs both the resource flag and the album's own Dolby track. If either
        // is false, the icon is GONE.
        findViewById<AppCompatImageView>(R.id.iv_dolby).visibility = if(context.resources.getBoolean(R.bool.enable_dolby_track) && album.hasDolby()) VISIBLE else GONE

        findViewById<MarqueeTextView>(R.id.tv_episode_info).apply {
            visibility = if(album.isSeries()){
                paint.isAntiAlias = true
                VISIBLE
            }else{
                GONE
            }
            // The text is set even when the view is GONE. Types 5 and 6 use the album's own
            // updated text. Otherwise the total is compared as a string. A total of 24 with
            // updated "24" gives the end format with 24, and updated "12" gives the update format
            // with "12".
            text = if(album.type == 6 || album.type == 5) {
                album.getEpisodeUpdatedText()
            } else if(album.getEpisodeTotal().toString() ==  album.getEpisodeUpdated()){
                String.format(context.resources.getString(R.string.ep_end_desc_format), album.getEpisodeTotal())
            } else {
                String.format(context.resources.getString(R.string.ep_update_desc_format), album.getEpisodeUpdated())
            }
        }

    }

    /**
     * Clearing iv_l_mask does not cancel maskTarget, because that target is not bound to the view,
     * so it is cleared on its own. Setting both drawables to null stops the views from keeping the
     * decoded images.
     */
    override fun cleanBitmap() {
        Glide.with(this).clear(findViewById<AppCompatImageView>(R.id.iv_album_poster))
        Glide.with(this).clear(findViewById<AppCompatImageView>(R.id.iv_l_mask))
        maskTarget?.let { Glide.with(this).clear(it) }
        maskTarget = null
        findViewById<AppCompatImageView>(R.id.iv_album_poster).setImageDrawable(null)
        findViewById<AppCompatImageView>(R.id.iv_l_mask).setImageDrawable(null)
    }
}
