/*
 * Keeps one ID string in up to five places at once: SharedPreferences, a file under the app's
 * external files directory, a file in a public storage directory, a Settings.Global entry and a
 * MediaStore row. Construction derives a name for each place from a UUID built from device build
 * fields and name. It drops file places whose file cannot be set up, then copies the value from
 * the highest-priority place that holds one into all the others. Every place stores the value with
 * a six-character checksum suffix. Read and write exceptions are swallowed, so a place that is
 * unavailable reads as empty.
 */
package com.xyz.base.utils

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import java.io.File
import java.util.Collections
import java.util.UUID

/**
 * 设备ID存档，提供5种存档方案
 *
 * 存档级别(对应priority):
 * 0 - Preferences
 * 1 - FilePrivate    (应用外部存储目录)
 * 2 - FilePublic     (系统公共目录)
 * 3 - Settings       (Settings.Global)
 * 4 - MediaStore
 */
class DeviceIdStore(context: Context, name: String) {

    private val storage by lazy { Collections.synchronizedList(mutableListOf<Storage>()) }

    /**
     * 返回第一个可读取到的ID
     */
    fun getValue(): String? {
        // Checks the places in construction order, starting with level 0 preferences.
        // propagateValue starts from the highest level instead.
        storage.forEach {
            val value = it.value
            if (value != null) {
                return value
            }
        }
        return null
    }

    /**
     * 设置ID,值会写入所有可用的"存档器"中
     */
    fun setValue(value: String) {
        // Each write goes through BaseStorage.value, so a place that fails to write stays silent
        // and the other places still receive the value.
        storage.forEach { it.value = value }
    }


    init {
        // nameUUIDFromBytes returns the same UUID for the same build fields and name, so the
        // derived names repeat on every run. The UUID string has five dash-separated groups, and
        // each is prefixed with its index, for example "0-" plus the first eight-character group.
        val uid = UUID.nameUUIDFromBytes(
            (Build.MANUFACTURER + "_"
                    + Build.BRAND + "_"
                    + Build.MODEL + "_"
                    + Build.DEVICE + "_"
                    + Build.BOARD + "_" + name
                    ).toByteArray()
        ).toString()
            .split("-")
            .mapIndexed { index, s -> "${index}-$s" }

        // The group index becomes both level and priority. ident names the preferences file and
        // the two storage files, while the Settings and MediaStore places are keyed by name.
        val sources =
            uid.mapIndexed { level, ident ->
                when (level) {
                    0 -> Storage.Factory.createPreferencesStorage(
                        name,
                        context.getSharedPreferences(ident, Context.MODE_PRIVATE),
                        level
                    )

                    1 -> Storage.Factory.createFileStorage(
                        resolveStorageFile(ident, context = context), level
                    )

                    2 -> Storage.Factory.createFileStorage(resolveStorageFile(ident), level)

                    3 -> Storage.Factory.createSettingsStorage(name, context.contentResolver, level)

                    else -> Storage.Factory.createMediaStoreStorage(name, context.contentResolver, level)
                }
            }
        storage.clear()
        // Null entries come from file places whose file could not be resolved or created, so the
        // list can hold fewer than five places.
        storage.addAll(sources.filterNotNull())
        propagateValue()
    }

    private fun resolveStorageFile(
        ident: String,
        public: Boolean = false,
        context: Context? = null
    ): File? = runCatching {
        val fileTypes = arrayOf(
            Environment.DIRECTORY_MUSIC,
            Environment.DIRECTORY_PODCASTS,
            Environment.DIRECTORY_RINGTONES,
            Environment.DIRECTORY_ALARMS,
            Environment.DIRECTORY_NOTIFICATIONS,
            Environment.DIRECTORY_PICTURES,
            Environment.DIRECTORY_MOVIES,
            Environment.DIRECTORY_DOWNLOADS,
            Environment.DIRECTORY_DCIM,
            Environment.DIRECTORY_DOCUMENTS
        )

        var dir: File?
        if (public && context != null) {
            dir = context.filesDir
        } else if (context != null) {
            //应用外部存储目录/Android/data/package/files/下的目录
            dir = context.getExternalFilesDir(fileTypes[ident.hashCode().mod(10)])
        } else {
            //系统公共目录
            dir = Environment.getExternalStoragePublicDirectory(fileTypes[ident.hashCode().mod(10)])
        }

        // A missing directory is created here. Any exception in this block turns the whole result
        // into null through getOrElse.
        if (dir?.exists() == false) {
            dir.mkdirs()
        }
        if (dir?.exists() == true) {
            File(dir, ident)
        } else {
            null
        }
    }.getOrElse {
        it.printStackTrace()
        null
    }?.let { file ->
        if (!file.exists()) {
            runCatching { file.createNewFile() }.onFailure {
                it.printStackTrace()
                return null
            }
        }
        file
    }


    private fun propagateValue() {
        // PriorityComparator sorts the highest level first, so MediaStore outranks Settings, then
        // the public file, the private file and preferences. For example, if preferences hold "A"
        // and Settings hold "B", every place is rewritten with "B". If no place holds a value,
        // nothing is written.
        val value = storage
            .sortedWith(PriorityComparator())
            .firstNotNullOfOrNull { it.value }
            ?: return
        storage.forEach() { it.value = value }
    }

    interface Storage {
        val priority: Int
        var value: String?

        companion object Factory {
            fun createFileStorage(file: File?, priority: Int): Storage? =
                file?.let { FileStorage(it, priority) }

            fun createSettingsStorage(
                key: String,
                resolver: ContentResolver,
                priority: Int
            ): Storage = SettingsStorage(key, resolver, priority)

            fun createPreferencesStorage(key: String, sharedPreferences: SharedPreferences, priority: Int): Storage =
                PreferencesStorage(key, sharedPreferences, priority)

            fun createMediaStoreStorage(key: String, resolver: ContentResolver, priority: Int): Storage =
                MediaStoreStorage(key, resolver, priority)

        }
    }

    private abstract class BaseStorage(override val priority: Int) : Storage {
        companion object {
            private fun verifyChecksum(value: String) =
                value.run {
                    // The last six characters are the checksum. A stored string shorter than six
                    // makes substring throw, and the value getter turns that into null.
                    val valid = substring(0, length - 6)
                    val check = substring(length - 6, length)
                    CodecUtils.md5(valid).run {
                        substring(length - 6, length)
                    } == check
                }

            private fun stripChecksum(value: String) =
                value.substring(0, value.length - 6)

            /**
             * The stored form is the value followed by the last six characters of
             * CodecUtils.md5(value), so "abc" becomes "abc" plus six characters.
             */
            private fun appendChecksum(value: String) =
                StringBuilder()
                    .append(value)
                    .append(CodecUtils.md5(value).run { substring(length - 6, length) })
                    .toString()

        }

        abstract fun readRaw(): String?
        abstract fun writeRaw(value: String)

        final override var value: String?
            get() = runCatching {
                // An exception from readRaw or from checksum parsing yields null, so a damaged or
                // foreign entry reads as absent.
                readRaw()?.takeIf { verifyChecksum(it) }
                    ?.let { stripChecksum(it) }
            }.getOrNull()
            set(value) {
                // Null is written as an empty string, which later fails the length check and reads
                // back as null. Write failures are ignored.
                runCatching { writeRaw(value?.let { appendChecksum(it) } ?: "") }
            }
    }

    private class FileStorage(
        private val file: File,
        priority: Int
    ) : BaseStorage(priority) {
        override fun readRaw(): String? {
            // An unreadable file reads as null and an unwritable one is skipped, so neither case
            // throws.
            return file.takeIf { it.canRead() }?.readText()
        }

        override fun writeRaw(value: String) {
            if (file.canWrite()) {
                file.writeText(value)
            }
        }
    }

    private class SettingsStorage(
        private val key: String,
        private val resolver: ContentResolver,
        priority: Int
    ) : BaseStorage(priority) {
        override fun readRaw(): String? {
            return Settings.Global.getString(resolver, key)
        }

        override fun writeRaw(value: String) {
            // Any exception from Settings.Global, for example when the app may not write it, is
            // absorbed by BaseStorage.value.
            Settings.Global.putString(resolver, key, value)
        }
    }

    private class PreferencesStorage(
        private val key: String,
        private val sharedPreferences: SharedPreferences,
        priority: Int
    ) : BaseStorage(priority) {
        override fun readRaw(): String? {
            return sharedPreferences.getString(key, null)
        }

        override fun writeRaw(value: String) {
            sharedPreferences.edit().putString(key, value).apply()
        }
    }

    private class MediaStoreStorage(
        private val key: String,
        private val resolver: ContentResolver,
        priority: Int
    ) : BaseStorage(priority) {
        /**
         * The row is found by the MIME type "text/<key>", and the checksummed value is kept in its
         * TITLE column. DATA points to Documents/<key>.
         */
        private fun getMimeType() = "text/$key"

        private fun insertFile(fileName: String, value: String) {
            val filePath =
                File(
                    Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOCUMENTS
                    ),
                    fileName
                ).canonicalPath
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DATA, filePath)
            values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType())
            values.put(MediaStore.MediaColumns.TITLE, value)
            resolver.insert(
                MediaStore.Files.getContentUri("external"),
                values
            )
        }

        private fun updateFile(fileName: String, value: String) {
            val filePath =
                File(
                    Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOCUMENTS
                    ),
                    fileName
                ).canonicalPath
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DATA, filePath)
            values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType())
            values.put(MediaStore.MediaColumns.TITLE, value)

            resolver.update(
                MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL),
                values,
                MediaStore.MediaColumns.DATA + " = ?",
                arrayOf(filePath)
            )
        }

        override fun readRaw(): String? {
            return resolver.query(
                MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL),
                null,
                MediaStore.Images.Media.MIME_TYPE + "=?",
                arrayOf(getMimeType()),
                null
            )?.use {
                var result: String? = null
                // Only the first matching row is read. A missing column makes getString throw,
                // which gives null, and a null cursor also gives null.
                if (it.moveToNext()) {
                    result =
                        runCatching { it.getString(it.getColumnIndex(MediaStore.MediaColumns.TITLE)) }.getOrNull()
                }
                result
            }
        }

        override fun writeRaw(value: String) {
            resolver.query(
                MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL),
                null,
                MediaStore.Images.Media.MIME_TYPE + "=?",
                arrayOf(getMimeType()),
                null
            )?.use {
                // If no row has this MIME type, a row is inserted. Otherwise the row whose DATA
                // equals Documents/<key> is updated. A null cursor writes nothing.
                val nums = it.count
                if (nums == 0) {
                    insertFile(key, value)
                } else {
                    updateFile(key, value)
                }
            }
        }
    }

    class PriorityComparator<T> : Comparator<T> {

        /**
         * The arguments are swapped so that higher priority sorts first. For priorities 1 and 4,
         * compareValues(4, 1) is greater than 0, which puts 4 before 1. Both elements are cast to
         * Storage.
         */
        override fun compare(a: T, b: T): Int =
            compareValues((b as Storage).priority, (a as Storage).priority)

    }
}
