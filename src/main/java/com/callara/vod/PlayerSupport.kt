package com.callara.vod

/**
 * Whether this device can afford the extras around playback, such as a full-screen product
 * background behind the main page: decoding one takes a bitmap the size of the screen.
 */
object PlayerSupport {

    // A 1920x1080 ARGB bitmap takes about 8 MB; below this heap size the page keeps its plain
    // background.
    private const val MIN_HEAP_BYTES = 96L * 1024 * 1024

    @JvmStatic
    fun isSupported(): Boolean = Runtime.getRuntime().maxMemory() >= MIN_HEAP_BYTES
}
