/*
 * A list row for one trailer episode that inflates item_trailer_list into itself and shows the
 * episode's displayName. Focus and clicks belong to the inflated root (child 0), not to this
 * FrameLayout. The click listener is therefore forwarded to that child, and its focus toggles the
 * title's selected state.
 */
package com.callara.vod.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.callara.vodlib.R
import com.xyz.module.vod.album.Album2

class TrailerItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val tvTrailerTitle: AppCompatTextView by lazy { findViewById(R.id.tv_trailer_title) }

    init {
        LayoutInflater.from(context).inflate(R.layout.item_trailer_list, this, true)

        with(getChildAt(0)) {
            setOnFocusChangeListener { v, hasFocus ->
                tvTrailerTitle.isSelected = hasFocus
            }
        }
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        getChildAt(0).setOnClickListener(listener)
    }

    /**
     * Set by setTrailer(). It is null until then.
     */
    var trailerSource: Album2.Episode? = null;

    fun setTrailer(trailerSource: Album2.Episode) {
        this.tvTrailerTitle.text = trailerSource.displayName
        this.trailerSource = trailerSource
    }

}
