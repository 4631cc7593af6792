/*
 * Album tile for a "more" entry that draws nothing from the album. On click it opens the channel
 * page built from the album. On focus it drives a Lottie animation, but only once its layout has
 * been inflated.
 */
package com.callara.vod.ui.widget.album

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView
import com.callara.vod.contract.ChannelPageView
import com.callara.vodlib.R
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Channel

class MoreAlbumView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractAlbumView(context, attrs, defStyleAttr) {

    override fun getLayoutRes(): Int {
        return R.layout.widget_more_album_view
    }

    /**
     * Album data is not displayed; setAlbum only keeps the album for the click handler.
     */
    override fun showAlbum(album: Album, posterOrientation: Int) {

    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // The tag leaves only the newest focus change waiting when inflation has not finished yet.
        doOnInflated("onFocusChanged") {
            //            有焦点的时候从第一帧开始动画，没有焦点的时候停在最后一帧
            val lavLoadMore: LottieAnimationView? = this@MoreAlbumView.findViewById(R.id.lav_load_more)
            // If the layout has no animation view, focus changes do nothing.
            lavLoadMore ?: return@doOnInflated
            if (gainFocus) lavLoadMore.run {
                progress = 0f
                playAnimation()
            } else lavLoadMore.run {
                cancelAnimation()
                progress = 1f
            }
        }
    }

    init {
        alpha = 0.5f
        setOnClickListener {
            album?.run {
                ChannelPageView.ROUTER.open(Channel.fromAlbum(this), context)
            }
        }
        enableFocusFrame(false)
    }
}
