/*
 * Glide module, found through its annotation, that replaces Glide's default memory cache with an
 * LRU cache.
 */
package com.callara.vod

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class XyzGlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // The cache size is what MemorySizeCalculator computes for two screens' worth of
        // full-screen bitmaps.
        builder.setMemoryCache(
                LruResourceCache(
                        MemorySizeCalculator.Builder(context)
                                .run { setMemoryCacheScreens(2f); build() }
                                .run { memoryCacheSize.toLong() })
        )
    }

}
