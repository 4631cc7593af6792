/*
 * Returns one fixed subtitle: id and videoId 1233, an srt file at a fixed URL, language "zh", tag
 * "test", and not forced.
 */
package com.xyz.module.vod.album

class TestSubtitle : Album2.Subtitle {
    override val id: Int
        get() = 1233
    override val url: String
        get() = "https://subtitle.example:18088/test/subtitle_test.srt"
    override val language: String
        get() = "zh"
    override val tag: String
        get() = "test"
    override val videoId: Int
        get() = 1233
    override val format: String
        get() = "srt"
    override val isForced: Boolean
        get() = false
}
