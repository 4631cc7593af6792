package com.xyz.base.utils.cache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.LruCache
import com.xyz.base.utils.Logger
import com.xyz.base.utils.memory.DeepSizeCalculator
import com.xyz.base.utils.TextUtils2.serialize
import androidx.core.graphics.BitmapCompat
import com.jakewharton.disklrucache.DiskLruCache
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class CacheManager private constructor(tag: String, private val diskLruCache: DiskLruCache) {
    private class MemoryCache(cacheSize: Int) : LruCache<String, Any>(cacheSize) {
        /**
         * Both branches count against the 10 * 1024 * 1024 limit below, so they must report sizes
         * in the same unit.
         */
        override fun sizeOf(key: String, value: Any) = if (value is Bitmap) BitmapCompat.getAllocationByteCount(value) else DeepSizeCalculator.sizeOf(value).also { Logger.debug("value 'size is  $it") }
    }

    private val metaStore by lazy { CacheMetaStore(diskLruCache) }
    val memoryCache: LruCache<String, Any> by lazy { MemoryCache(10 * 1024 * 1024 /** maxMemory */)  }

    companion object {
        /** Instances by tag */
        private val caches = ConcurrentHashMap<String, CacheManager>()
        /**
         * Calling getInstance or clearAll before init or setFactory throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var sDiskLruCacheFactory: DiskCacheFactory
        private var loggingEnabled = true

        /**
         * Clear directory
         */
        fun clearAll() = sDiskLruCacheFactory.clear()

        /**
         * Reads the ConcurrentHashMap without locking and locks only to create an instance, so
         * each tag gets one instance.
         */
        fun getInstance(tag: String): CacheManager {
            if (caches[tag] == null) {
                synchronized(CacheManager::class.java) {
                    if (caches[tag] == null) {
                        caches[tag] = CacheManager(tag, sDiskLruCacheFactory.open(tag))
                    }
                }
            }
            return caches[tag]!!
        }

        fun init(context: Context) {

            // Passes app version 1 and a maximum size of 100 * 1024 * 1024 to the factory.
            setFactory(FileDiskCacheFactory(context, 1, 100 * 1024 * 1024L))
        }

        fun setFactory(factory: DiskCacheFactory) {
            sDiskLruCacheFactory = factory
            // Later getInstance calls open caches from the new factory. Instances already handed
            // out keep their old cache.
            caches.clear()
        }
    }

    /**
     * Get an object from the cache.
     * * If key not exists, return [defaultValue]
     * * If expired, return [defaultValue]
     * * If any exception happens while reading disk cache file, return [defaultValue]
     *
     * @param key          unique key for identify the cache.
     * * [expiredTime]  expired time for the cache. If NOT needed, set it to a negative value
     * * [noMemory]       If `true`, do not use MEMORY.
     * * [defaultValue]   If given, return this value when read cache failed.
     */
    @Synchronized
    fun <T> getValue(key: String, expiredTime: Long, noMemory: Boolean, defaultValue: T?): T? {
        // Presence is decided by metadata alone. Each check re-hashes the key and rereads all
        // metadata.
        if (!contains(key)) {
            logMiss("No cache for [\"$key\"]")
            return defaultValue
        }
        if (isExpired(key, expiredTime)) {
            logMiss("Cache[\"$key\"]  is expired")
            return defaultValue
        }
        // A null from readValue, caused by an unknown type or a read failure, also yields
        // defaultValue. The cast is unchecked, so a wrong T fails at the caller.
        return try {
            @Suppress("UNCHECKED_CAST")
            readValue(key, noMemory) as T? ?: defaultValue
        } catch (e: Throwable) {
            defaultValue
        }
    }

    /**
     * Get an object from the cache, never expiring and without MEMORY.
     * * If key not exists, then return null
     * * If any exception happens while reading disk cache file, then return null
     *
     * @param key          unique key for identify the cache.
     */
    fun <T> get(key: String) = getValue<T>(key, -1L, true, null)

    /**
     * Get an object from the cache.
     * * If key not exists, then return defaultValue
     * * If expired, then return defaultValue
     * * If any exception happens while reading disk cache file, then return defaultValue
     *
     * @param key          unique key for identify the cache.
     * * [defaultValue]   If given, return this value when read cache failed.
     */
     inline fun <reified T> getOrDefault(key: String, defaultValue: T) = getValue<T>(key, -1L, true, defaultValue) ?: defaultValue

    /** Check if key exists in CacheManager */
    fun contains(key: String) = metaStore.getMeta(key) != null

    /** Check if the cache with specific key is expired */
    fun isExpired(key: String, timeout: Long) = metaStore.getMeta(key)?.isExpired(timeout) == true

    /**
     * Put an object into cache.
     * * unique cache key will be generated by  [key]
     * * If any exception happens while writing disk cache file, return false
     *
     * @param key    unique key for identify the cache.
     * * [value]  new value of the cache.
     * * [isBase64] If the `value` will be under Base64 encoding.
     */
    fun putValue(key: String, value: Any, isBase64: Boolean) = writeValue(key, value, isBase64)

    /**
     * Remove a cache.
     * * If key not exists, or any IO exception, do nothing.
     *
     * @param key          unique key for identify the cache.
     */
    @Synchronized
    fun remove(key: String) {
        try {
            // Only the metadata is removed. Since contains and readValue both go through metadata,
            // the key then reads as missing.
            metaStore.getMeta(key)?.let { metaStore.removeMeta(it) }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Put an object into cache.
     * * If any exception, return false
     *
     * @param key   unique key for identify the cache.
     * * [value] new value of the cache.
     */
    fun put(key: String, value: Any) = putValue(key, value, false)

    /** Get an object from cache */
    private fun readValue(key: String, noMemory: Boolean): Any? {
        val meta = metaStore.getMeta(key) ?: return null
        val hashedKey = metaStore.hashKey(key)
        // Memory and disk share the hashed key.
        var result = if (noMemory) null else memoryCache.get(hashedKey)
        if (result == null) {
            try {
                // The snapshot holds the open input stream, so it is closed once the value is read.
                result = diskLruCache.get(hashedKey)?.use { snapshot -> snapshot.run {
                    val valueInputStream = getInputStream(0)?:return@run null
                    // 2 is decoded as a Bitmap. 0 and 1 go through Java deserialization,
                    // Base64-decoded with URL_SAFE first when flagged.
                    when (meta.getDataType()) {
                        2 -> BitmapFactory.decodeStream(valueInputStream)
                        0,1 -> {
                            val byteArray = if (meta.isBase64()) Base64.decode(valueInputStream.readBytes(), Base64.URL_SAFE) else valueInputStream.readBytes()
                            ObjectInputStream(ByteArrayInputStream(byteArray)).readObject()
                        }
                        else -> null
                    }
                } }
            } catch (e: Throwable) {
                logError("读取缓存发生异常: [$hashedKey][${e.javaClass.simpleName}] ${e.message}")
            }
            finally {
                logRead("[DISK]: $key - $result")
                // Runs after failures too. Only a non-null result is cached in memory, and only
                // when noMemory is false.
                if (!noMemory && result != null) {
                    memoryCache.put(hashedKey, result)
                    logWrite("[MEMORY]: $key - $result")
                }
            }
        } else {
            logRead("[MEMORY]: $key - $result")
        }

        return result
    }

    /**  Save an object into cache */
    private fun writeValue(key: String, value: Any, isBase64: Boolean): Boolean {
        // Metadata is written first with a fresh timestamp and stays even if the data write fails.
        metaStore.put(key, value, isBase64)
        val meta = metaStore.getMeta(key)!!
        val hashedKey = metaStore.hashKey(key)
        return try {
            // A null from edit gives false.
            diskLruCache.edit(hashedKey)?.run {
                try {
                    newOutputStream(0).use { outputStream ->
                        // RGB_565 bitmaps go to JPEG, others to PNG, at quality 100. A value that is
                        // neither type commits an empty entry. Flagged serialized bytes are stored
                        // Base64-encoded with URL_SAFE, as readValue decodes them.
                        when (value) {
                            is Bitmap -> value.compress(if (value.config == Bitmap.Config.RGB_565) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG, 100, outputStream)
                            is Serializable -> outputStream.write(value.serialize().let { if (isBase64) Base64.encode(it, Base64.URL_SAFE) else it })
                        }
                    }
                    commit()
                } finally {
                    // A write that threw is aborted, so the key is not left locked in edit state.
                    abortUnlessCommitted()
                }
                true
            } ?: false
        } catch (e: Throwable) {

            logError("写入缓存发生异常: [$key][${e.javaClass.simpleName}] ${e.message}")
            false
        }
        finally {
            logWrite("[DISK]: $meta")
            // The memory copy is replaced only when one already exists. Otherwise the next memory
            // read loads it from disk.
            if (memoryCache.get(hashedKey) != null) {
                memoryCache.put(hashedKey, value)
                if (loggingEnabled) logWrite("[MEMORY]: $meta")
            }
        }
    }

    private fun logError(msg: String) {
        if (loggingEnabled) Logger.error(msg)
    }

    private fun logWrite(msg: String?) {
        if (loggingEnabled) Logger.debug("--------> $msg")
    }

    private fun logRead(msg: String?) {
        if (loggingEnabled) Logger.debug("<-------- $msg")
    }

    private fun logMiss(msg: String) {
        if (loggingEnabled) Logger.warn(msg)
    }
}
