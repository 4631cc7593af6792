package com.xyz.base.voice.audio

import net.sourceforge.javaflacencoder.FLAC_FileEncoder
import java.io.File

/**
 * Encodes a PCM WAV file to FLAC. Without overwrite an existing destination is kept and the
 * encode is refused.
 */
class AudioEncoder {
    var overwrite = true

    fun encode(src: File, dst: File): Boolean {
        if (dst.exists() && !overwrite) return false
        return FLAC_FileEncoder().encode(src, dst) == FLAC_FileEncoder.Status.FULL_ENCODE
    }
}
