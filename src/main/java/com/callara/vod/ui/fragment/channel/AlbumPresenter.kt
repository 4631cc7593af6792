/*
 * Leanback Presenter that inflates a card layout and binds Album items into it. Creating and
 * binding both turn off clipping on the surrounding container. Binding also sets the poster
 * orientation from the vertical flag.
 */
package com.callara.vod.ui.fragment.channel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import com.callara.vod.ui.widget.album.SimpleAlbumView2
import com.callara.vod.utils.ReflectUtils
import com.xyz.module.vod.album.Album

/**
 * A CardPresenter used to generate Views and bind Objects to them on demand.
 */
class AlbumPresenter(
    private val layoutResId: Int,
    private val vertical: Boolean
) : Presenter() {

    class AlbumViewHolder(view: View) : Presenter.ViewHolder(view) {
        /**
         * The cast throws ClassCastException unless the root of layoutResId is a SimpleAlbumView2.
         */
        val albumView: SimpleAlbumView2 = view as SimpleAlbumView2
    }

    /**
     * Items that are not Album are ignored. The view must already have a ViewGroup parent here.
     * vertical true gives poster orientation 1, and false gives 0.
     */
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        if (item is Album) {
            (viewHolder as AlbumViewHolder).albumView.setAlbum(item)
            (viewHolder.view.parent as ViewGroup).clipChildren = false
            (viewHolder.view.parent as ViewGroup).clipToPadding = false
            viewHolder.albumView.albumPosterOrientation = if (vertical) 1 else 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        parent.clipChildren = false
        parent.clipToPadding = false
        val root = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        // Turn off the album view's focus animation by its field name
        ReflectUtils.setFieldValue(root, "enableFocusAnimation", false)
        return AlbumViewHolder(root)
    }

    override fun onUnbindViewHolder(vh: Presenter.ViewHolder) {
    }
}
