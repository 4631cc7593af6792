package com.xyz.base.app.image.glide

import com.bumptech.glide.integration.okhttp3.OkHttpStreamFetcher
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import okhttp3.Call
import java.io.InputStream

/**
 * a [ModelLoader] for [GlideUrl]s
 *
 */
class OkHttpUrlLoader(private val client: Call.Factory) :
    ModelLoader<GlideUrl, InputStream> {

    override fun buildLoadData(model: GlideUrl,
                      width: Int,
                      height: Int,
                      options: Options): ModelLoader.LoadData<InputStream>? {
        // The model itself is the cache key, so equal GlideUrls share cached results.
        return ModelLoader.LoadData(model, OkHttpStreamFetcher(client, model))
    }

    /**
     * Every GlideUrl is accepted, so all of them load through this client.
     */
    override fun handles(url: GlideUrl): Boolean {
        return true
    }

    /**
     * The factory for creating [ModelLoader]s.
     */
    class OkHttpUrlLoaderFactory(private val client: Call.Factory)
        : ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * multiFactory is not used; every loader built here shares the one client.
         */
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<GlideUrl, InputStream> {
            return OkHttpUrlLoader(client)
        }

        /**
         * The client is passed in, not made here, so there is nothing to release.
         */
        override fun teardown() {
            // Do nothing.
        }
    }
}
