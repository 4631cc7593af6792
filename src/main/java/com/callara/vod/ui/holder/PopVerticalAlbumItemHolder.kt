/*
 * Binds an Album to a focusable tile. bindItem fills the title, intro and score text and sets the
 * click to open the column detail route. The image is loaded only in onAttached and cleared in
 * onDetached, so image requests follow the view's attachment rather than each bind. Focus on the
 * container sets the title's selected state and shows or hides the info panel.
 */
package com.callara.vod.ui.holder

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.callara.vod.base.DefaultItemHolder
import com.callara.vod.contract.ColumnDetailView
import com.callara.vod.withRequestOptions
import com.callara.vodlib.R
import com.xyz.module.vod.album.Album

@Route(path = "/holder/vertical_album_item/pop")
internal class PopVerticalAlbumItemHolder(parent: ViewGroup) :
    DefaultItemHolder<Album>(parent, R.layout.item_pop_vertical_album) {

    private val poster by lazy {
        itemView.findViewById<ImageView>(R.id.iv_album_poster)
    }

    private val title by lazy {
        itemView.findViewById<TextView>(R.id.tv_album_title)
    }

    private val summary by lazy {
        itemView.findViewById<TextView>(R.id.tv_album_intro)
    }

    private val container by lazy {
        itemView.findViewById<FrameLayout>(R.id.fl_album_container)
    }

    private val infoContainer by lazy {
        itemView.findViewById<ConstraintLayout>(R.id.cl_album_info_container)
    }

    private val score by lazy { itemView.findViewById<TextView>(R.id.tv_album_score) }

    /**
     * The focus listener is set once here because it uses only the views, not the bound data.
     */
    init {
        container.setOnFocusChangeListener { _, hasFocus ->
            applyFocusState(hasFocus)
        }
    }

    private fun applyFocusState(selected: Boolean) {
        title.isSelected = selected
        // GONE, not INVISIBLE, so the hidden info panel takes no layout space while the tile is
        // unfocused.
        infoContainer.visibility = if (selected) View.VISIBLE else View.GONE
    }

    override fun bindItem(data: Album, position: Int) {
        title.text = data.name
        val desc = data.albumDesc
        // TextUtils.isEmpty is true for both null and "", so an album with no description shows
        // its name as the intro.
        if (TextUtils.isEmpty(desc))
            summary.text = data.name
        else
            summary.text = desc

        score.text = data.score

        // The listener is replaced on each bind so the click opens the album bound last, not one
        // from a recycled binding.
        container.setOnClickListener {
            ColumnDetailView.ROUTER.open(context, data)
        }
    }

    override fun onAttached() {
        super.onAttached()
        // If no item is bound, nothing is loaded and the poster keeps whatever it showed before.
        getItem()?.let { item ->
            val itemViewLp = itemView.layoutParams
            // Landscape-sized items use the wide image, everything else the poster
            val picMode =
                if (itemViewLp.height > 0 && itemViewLp.width > 0 && itemViewLp.height <= itemViewLp.width) {
                    // For example, width 400 and height 225 gives 0, so the blue-ray image is
                    // used. Width 200 and height 300 gives 1, so the poster is used. MATCH_PARENT
                    // (-1) or WRAP_CONTENT (-2) fails the > 0 checks, so it also gives 1.
                    0
                } else {
                    1
                }

            // The placeholder is set as the background, so it stays behind the image that Glide
            // draws into the view.
            poster.setBackgroundResource(R.drawable.img_ablum_poster_placeholder)

            Glide.with(context)
                .load(if (picMode == 0) item.blueRayImage else item.poster)
                .transition(DrawableTransitionOptions().crossFade())
                .withRequestOptions {
                    // DiskCacheStrategy.RESOURCE caches only the decoded, transformed image.
                    // RGB_565 uses 2 bytes per pixel instead of 4. LOW priority lets other
                    // requests go first.
                    it.centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .priority(Priority.LOW)
                }.into(poster)
        }
    }

    override fun onDetached() {
        super.onDetached()

        // Clearing cancels any load still pending and frees the bitmap when the tile leaves the
        // window.
        Glide.with(context).clear(poster)
    }
}
