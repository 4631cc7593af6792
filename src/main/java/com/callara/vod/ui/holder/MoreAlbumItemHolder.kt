/*
 * Trailing "more" tile of an album row, bound to the channel itself; a click opens that channel's
 * page through ChannelPageView. Focus on the container drives all motion: the tile rests at half
 * alpha, and gaining focus replays the Lottie animation from the start, scales the container to
 * 1.2 with an overshoot to full alpha and fades the label in. Losing focus reverses all three.
 */
package com.callara.vod.ui.holder

import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.airbnb.lottie.LottieAnimationView
import com.callara.vod.base.DefaultItemHolder
import com.callara.vod.contract.ChannelPageView
import com.callara.vodlib.R
import com.xyz.module.vod.album.Channel

class MoreAlbumItemHolder(parent: ViewGroup) : DefaultItemHolder<Channel>(parent, R.layout.item_more_album), View.OnFocusChangeListener {

    private val albumContainer by lazy { itemView.findViewById<LinearLayout>(R.id.fl_album_container) }
    private val loadMoreView by lazy { itemView.findViewById<LottieAnimationView>(R.id.lav_load_more) }
    private val moreTextView by lazy { itemView.findViewById<TextView>(R.id.tv_more) }

    init {
        albumContainer.setOnFocusChangeListener(this)
        // Starts in the same unfocused look that the blur branch of onFocusChange restores.
        albumContainer.alpha = 0.5F
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            loadMoreView.progress = 0F
            loadMoreView.playAnimation()
            v.run { animate().scaleY(1.2F).scaleX(1.2F).setDuration(300).alpha(1F).setInterpolator(OvershootInterpolator()).start() }
            ViewCompat.animate(moreTextView).run {
                alpha(1f); setDuration(300L); start()
            }
        } else {
            loadMoreView.cancelAnimation()
            // Set after cancelling, so the animation rests on its last frame while the tile is
            // unfocused.
            loadMoreView.progress = 1F
            v.run { animate().scaleY(1F).scaleX(1F).setDuration(300).alpha(0.5F).setInterpolator(OvershootInterpolator()).start() }
            ViewCompat.animate(moreTextView).run {
                alpha(0f); setDuration(300L); start()
            }
        }
    }

    override fun bindItem(data: Channel, i: Int) {
        itemView.setOnClickListener { ChannelPageView.open(data, context) }
    }
}
