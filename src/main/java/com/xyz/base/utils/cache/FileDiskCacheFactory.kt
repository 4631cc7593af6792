/*
 * Opens each cache in its own folder, "svc/subDir", under the app cache directory, with one value
 * per entry and the given version and size limit. clear deletes the whole "svc" folder.
 */
package com.xyz.base.utils.cache

import com.jakewharton.disklrucache.DiskLruCache

import android.content.Context
import java.io.File

class FileDiskCacheFactory(
        context: Context,
        private val appVersion: Int,
        private val maxSize: Long
) : DiskCacheFactory {
    private val directory = File(context.cacheDir, "svc").absolutePath
    /**
     * If opening fails, getOrNull yields null, and !! then throws a NullPointerException.
     */
    override fun open(subDir: String): DiskLruCache = runCatching { DiskLruCache.open(File(directory, subDir), appVersion, 1, maxSize) }.getOrNull()!!
    override fun clear() {
        File(directory).deleteRecursively()
    }
}
