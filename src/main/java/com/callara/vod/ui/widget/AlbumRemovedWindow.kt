/*
 * Shows a full-screen, focusable popup over a 70% black background for an album that has been
 * removed. init inflates the layout, sizes the window and makes the close button dismiss it.
 * setAlbum then fills in the poster through Glide and the album name.
 */
package com.callara.vod.ui.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.PopupWindow

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat

import com.bumptech.glide.Glide
import com.callara.vodlib.R
import com.xyz.module.support.view.XyzButton
import com.xyz.module.vod.album.Album

class AlbumRemovedWindow(private val context: Context) : PopupWindow(context) {

    init {
        contentView =
            LayoutInflater.from(context).inflate(R.layout.layout_album_removed, null, false)
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ResourcesCompat.getDrawable(context.resources, R.color.black_70, null))
        isFocusable = true
        contentView?.findViewById<XyzButton>(R.id.btn_close)
                ?.setOnClickListener { dismiss() }
    }

    /**
     * Works on the already-inflated content view, so it can be called before or after the window
     * is shown; Glide fills the poster once the image loads.
     */
    fun setAlbum(album: Album) {
        Glide.with(context)
                .load(album.poster)
                .into(contentView.findViewById<AppCompatImageView>(R.id.iv_album_poster))
        contentView?.findViewById<AppCompatTextView>(R.id.tv_album_title)
                ?.text = album.name
    }
}
