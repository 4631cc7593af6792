/*
 * Adapts Glide request options to decode at the given point's width and height, keeping memory
 * caching on and disk caching off.
 */
package com.callara.vod.ui.activity

import android.graphics.Point
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

internal class SizeOverrideOptions constructor(private val point: Point) : (RequestOptions) -> RequestOptions {
    override fun invoke(requestOptions: RequestOptions): RequestOptions {
        return requestOptions
                .override(point.x, point.y)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
    }
}
