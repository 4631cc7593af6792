package com.xyz.base.app.image.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.LibraryGlideModule
import com.xyz.base.app.net.YesApi
import java.io.InputStream

/**
 * A glide module.
 *
 */
@GlideModule
class OkHttpGlideModule : LibraryGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // A new client is built from the shared YesApi builder, taking whatever settings it holds
        // at this moment.
        val okHttpClient = YesApi.DEFAULT_OKHTTPCLIENT_BUILDER.build()
        registry.replace(GlideUrl::class.java,
                InputStream::class.java, OkHttpUrlLoader.OkHttpUrlLoaderFactory(okHttpClient))
    }
}
