package com.xyz.base.voice.audio

import java.io.File
import java.io.RandomAccessFile

object WavDurationReader {
    /**
     * Length of the "data" chunk over the header's byte rate; 0 for a file that is not a readable
     * WAV.
     */
    fun getDurationMs(file: File): Long = try {
        RandomAccessFile(file, "r").use { input ->
            fun int(): Long {
                val b = ByteArray(4)
                input.readFully(b)
                return (b[0].toLong() and 0xff) or ((b[1].toLong() and 0xff) shl 8) or
                        ((b[2].toLong() and 0xff) shl 16) or ((b[3].toLong() and 0xff) shl 24)
            }
            input.seek(28)
            val byteRate = int()
            input.seek(12)
            var dataSize = 0L
            while (input.filePointer + 8 <= input.length()) {
                val id = ByteArray(4).also { input.readFully(it) }
                val size = int()
                if (String(id) == "data") {
                    dataSize = size
                    break
                }
                input.seek(input.filePointer + size)
            }
            if (byteRate > 0) dataSize * 1000 / byteRate else 0L
        }
    } catch (e: Exception) {
        0L
    }
}
