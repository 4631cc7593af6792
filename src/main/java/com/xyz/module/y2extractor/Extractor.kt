/*
 * Base for link extractors. Subclasses implement parse, and callers use extract, which turns any
 * Throwable from parse into a printed stack trace and a null result.
 */
package com.xyz.module.y2extractor

import org.schabi.newpipe.extractor.exceptions.ExtractionException
import java.io.IOException

abstract class Extractor {

    @Throws(IOException::class, ExtractionException::class)
    abstract fun parse(youtubeLink: String): MediaInfo2?

    abstract fun getName(): String

    fun extract(youtubeLink: String): MediaInfo2? {
        return try {
            parse(youtubeLink)
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        }
    }
}
