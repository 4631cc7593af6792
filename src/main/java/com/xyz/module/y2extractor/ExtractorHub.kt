/*
 * Resolves a link to media info by asking a chain of extractors in order and caching each
 * successful result under the exact link string. setExtractors replaces the chain used by later
 * calls.
 */
package com.xyz.module.y2extractor

import java.util.concurrent.ConcurrentHashMap

object ExtractorHub {

    private val cache by lazy { ConcurrentHashMap<String, MediaInfo2>() }

    private var rootExtractor = ExtractorChain(
        NewPipeExtractor(),
        FindYoutubeExtractor()
    )

    private class ExtractorChain(
        vararg private val extractors: Extractor
    ) : Extractor() {

        override fun getName(): String = "ExtractorChain"

        // Extractors are tried in the order given, stopping at the first non-null result. If
        // printing the result throws, the log shows only whether it was found. An empty chain
        // returns null.
        override fun parse(youtubeLink: String): MediaInfo2? {
            extractors.forEach {
                val info = it.extract(youtubeLink)
                val msg = runCatching { "[${it.getName()}]${youtubeLink} >>> $info" }
                    .getOrDefault("[${it.getName()}]${youtubeLink} >>> ${info != null}")
                println(msg)
                if (info != null) {
                    return info
                }
            }
            return null
        }
    }

    fun setExtractors(vararg extractors: Extractor) {
        rootExtractor = ExtractorChain(*extractors)
    }

    /**
     * Every fresh non-null result is cached, even when useCache is false. Null results are never
     * cached, so a failed link is retried on each call.
     */
    fun extract(youtubeLink: String, useCache: Boolean = false): MediaInfo2? {
        return if (useCache) {
            cache[youtubeLink] ?: extract(youtubeLink, false)
        } else {
            rootExtractor.extract(youtubeLink)?.apply {
                cache[youtubeLink] = this
            }
        }
    }
}
