package com.xyz.base.voice.audio

import android.util.Base64
import java.io.File

object FileUtils {
    /**
     * The sibling file with the other extension, e.g. ideal.wav to ideal.flac. A stale file of that
     * name is removed so the new encode writes it afresh.
     */
    fun changeFormat(file: File, extension: String): File =
        File(file.parentFile, file.nameWithoutExtension + "." + extension).apply { delete() }

    /** "" when the file can't be read. */
    fun encodeToBase64(file: File): String =
        if (file.isFile) Base64.encodeToString(file.readBytes(), Base64.NO_WRAP) else ""
}
