/*
 * Adapts Glide request options for the product logo: no disk or memory caching, RGB_565 decoding
 * preferred for its smaller pixels, and the bundled main logo shown while loading.
 */
package com.callara.vod.ui.activity

import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.callara.vodlib.R

internal object LogoRequestOptions : (RequestOptions) -> RequestOptions {
    override fun invoke(requestOptions: RequestOptions): RequestOptions {
        return requestOptions
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .format(DecodeFormat.PREFER_RGB_565)
                .placeholder(R.drawable.main_logo)
    }
}
