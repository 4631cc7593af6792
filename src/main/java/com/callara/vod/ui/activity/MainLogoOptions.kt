/*
 * Glide request-options function that caches both source and transformed images on disk and shows
 * the main logo drawable until loading finishes.
 */
package com.callara.vod.ui.activity

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.callara.vodlib.R

internal object MainLogoOptions: (RequestOptions) -> RequestOptions {

    override fun invoke(options: RequestOptions): RequestOptions {
        return options.diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.main_logo)
    }
}
