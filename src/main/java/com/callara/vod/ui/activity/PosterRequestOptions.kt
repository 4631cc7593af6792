/*
 * Shared Glide options for posters: low loading priority, center crop, and disk caching of the
 * decoded image. Passed as a function to withRequestOptions.
 */
package com.callara.vod.ui.activity

import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

object PosterRequestOptions : (RequestOptions) -> RequestOptions {

    override fun invoke(requestOptions: RequestOptions): RequestOptions {
        return requestOptions
            .priority(Priority.LOW)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
    }
}
