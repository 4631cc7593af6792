/*
 * Returns fixed empty values for every subtitle member: id and videoId are 0, strings are "", and
 * isForced is false.
 */
package com.xyz.module.vod.album

class EmptySubtitle : Album2.Subtitle {
    override val id: Int
        get() = 0
    override val url: String
        get() = ""
    override val language: String
        get() = ""
    override val tag: String
        get() = ""
    override val videoId: Int
        get() = 0
    override val format: String
        get() = ""
    override val isForced: Boolean
        get() = false
}
