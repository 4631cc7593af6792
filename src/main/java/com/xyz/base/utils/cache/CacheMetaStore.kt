/*
 * Keeps per-key metadata for a DiskLruCache as one text entry, "cache_meta_data", holding one
 * "hashedKey:metaString" line per key. Every lookup, put or remove reads and parses the whole
 * entry again, and each change rewrites and flushes it, so no map is held between calls. Callers
 * pass plain keys, and hashKey turns them into the stored keys.
 */
package com.xyz.base.utils.cache

import androidx.core.graphics.BitmapCompat
import com.jakewharton.disklrucache.DiskLruCache

import android.annotation.SuppressLint
import android.graphics.Bitmap
import com.xyz.base.utils.CodecUtils
import java.io.Serializable

class CacheMetaStore(private val diskLruCache: DiskLruCache) : Serializable {
    companion object {
        private const val serialVersionUID = 20190419L
    }

    fun readMetaData(): Map<String, CacheMeta> {
        if (diskLruCache.isClosed()) {
            return emptyMap()
        }
        val cacheMapsStr = diskLruCache.get("cache_meta_data")?.getString(0)?:return emptyMap()
        // A line is kept only if splitting on ":" gives exactly two parts, so the blank piece
        // after the trailing newline is dropped. For example, "abc:1000|-1|false|1" becomes the
        // pair abc and a CacheMeta for "1000|-1|false|1".
        val pairs = cacheMapsStr.split("\n").map { it.trim().split(":").toTypedArray() }.filter { it.size == 2 }.map { Pair(it[0],CacheMeta(it[1])) }
        return mapOf(*pairs.toTypedArray())
    }

    private fun saveMetaData(map: Map<String, CacheMeta>) {
        val s = map.toList().joinToString(separator = "\n") { it.first + ":" + it.second }
        // If edit returns null, the new text is not written, and flush still runs.
        diskLruCache.edit("cache_meta_data")?.run {
            set(0, s + "\n")
            commit()
        }
        diskLruCache.flush()
    }

    fun hashKey(key: String): String = CodecUtils.md5(key)

    fun getMeta(key: String): CacheMeta? {
        val meta = readMetaData()[hashKey(key)]
        return meta
    }

    fun removeMeta(cacheMeta: CacheMeta) {
        val map = readMetaData().toMutableMap()
        // Entries are matched by their full meta string, so every hashed key whose string equals
        // the given one is removed.
        val keys = map.filterValues { it == cacheMeta }.keys
        for (key in keys) map.remove(key)
        saveMetaData(map)
    }

    fun put(key: String, value: Any, isBase64: Boolean) {
        val map = readMetaData().toMutableMap()
        // Replaces any earlier meta for the key and stamps it with the current time.
        map[hashKey(key)] = CacheMeta(value, isBase64)
        saveMetaData(map)
    }

    /**
     *  元数据格式: 时间戳|Bitmap大小|是否Base64|数据类型(2: Bitmap, 1: Serializable, 0: 其他)
     */
    class CacheMeta(private val metaStr: String) {
        /**
         * Builds "timestamp|size|isBase64|type". Size comes from BitmapCompat.getAllocationByteCount for a Bitmap
         * and is -1 otherwise. Type codes are 2 Bitmap, 1 Serializable, 0 other.
         */
        constructor(value: Any, isBase64: Boolean) : this(
            StringBuilder().append(System.currentTimeMillis()).append('|').append(if (value is Bitmap) BitmapCompat.getAllocationByteCount(value) else -1)
                .append('|').append(isBase64)
                .append('|').append(when (value) {
                    is Bitmap -> 2
                    is Serializable -> 1
                    else -> 0
                }
            ).toString()
        )

        private fun splitFields() = metaStr.split("|")

        /**
         * Field 2 of "timestamp|size|isBase64|type" is read, so "1000|-1|true|1" gives true.
         */
        fun isBase64() = splitFields()[2].toBoolean()

        fun getDataType() = splitFields()[3].toInt()

        fun getTimestamp() = splitFields()[0].toLong()

        /**
         * A negative expiredTime never expires. With timestamp 1000, now 6000 and expiredTime
         * 3000, the age is 5000 > 3000, so it is expired.
         */
        fun isExpired(expiredTime: Long) = (System.currentTimeMillis() - getTimestamp()) > expiredTime && expiredTime >= 0

        override fun equals(other: Any?): Boolean {
            return other is CacheMeta && other.metaStr == metaStr
        }

        override fun hashCode(): Int {
            return metaStr.hashCode()
        }

        @SuppressLint("SimpleDateFormat")
        override fun toString(): String {
            return metaStr
        }
    }
}
