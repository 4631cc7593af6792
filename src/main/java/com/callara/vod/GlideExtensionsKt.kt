/*
 * Builds a RequestOptions whose private transformations map is swapped, through reflection, for a
 * ConcurrentHashMap. It then lets the caller configure those options and applies them to this
 * RequestBuilder.
 */
package com.callara.vod

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.request.BaseRequestOptions
import com.bumptech.glide.request.RequestOptions
import java.util.concurrent.ConcurrentHashMap

/**
 * Applies [apply] to new [RequestOptions] whose transformations map is replaced by a thread-safe one.
 */
fun <TranscodeType: Any> RequestBuilder<TranscodeType>.withRequestOptions(apply: (RequestOptions) -> RequestOptions): RequestBuilder<TranscodeType> {
    // Any reflection failure, such as the field being absent or inaccessible, falls back to a
    // plain RequestOptions.
    val baseRequestOptions = try {
        RequestOptions().apply {
            val transformations = BaseRequestOptions::class.java
                    .getDeclaredField("transformations")
            transformations.isAccessible = true
            transformations.set(this, ConcurrentHashMap<Class<*>, Transformation<*>>())
        }
    } catch (e: Exception) {
        e.printStackTrace()
        RequestOptions()
    }
    // Errors thrown by the caller's lambda are printed and swallowed, so the request is still
    // built from baseRequestOptions.
    try {
        apply(baseRequestOptions)
    } catch (t: Throwable) {
        t.printStackTrace()
    }
    return this.apply(baseRequestOptions)
}
