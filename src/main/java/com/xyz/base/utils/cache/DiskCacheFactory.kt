package com.xyz.base.utils.cache

/**
 * Interface for creating and managing a disk cache.
 */
interface DiskCacheFactory {
    /**
     * Returns a disk cache for the given sub directory.
     */
    fun open(subDir: String): com.jakewharton.disklrucache.DiskLruCache
    /**
     * Takes no sub directory, so it acts on every cache the factory manages.
     */
    fun clear()
}
