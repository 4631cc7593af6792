/*
 * Lets subclasses build raw video and subtitle lists, while getVideos returns the videos sorted by
 * quality. Each call rebuilds and re-sorts, and toString calls both builders.
 */
package com.xyz.module.y2extractor

import com.xyz.module.y2extractor.MediaInfo2.Subtitle
import com.xyz.module.y2extractor.MediaInfo2.Video

abstract class MediaResult : MediaInfo2 {

    abstract fun buildVideos(): List<Video>
    abstract fun buildSubtitles(): List<Subtitle>

    final override fun getVideos(): List<Video> {
        // sortedWith is stable, so videos of equal rank keep their built order.
        return buildVideos().sortedWith(VideoQualityComparator())
    }

    fun getSubtitles(): List<Subtitle> {
        return buildSubtitles()
    }

    override fun toString(): String {
        return "Videos(${getVideos().joinToString { it.getQuality().name }}), Subtitles(${getSubtitles().joinToString { it.getFormat().name }})"
    }

    // Orders videos from the highest quality rank to the lowest
    class VideoQualityComparator<T> : Comparator<T> {
        override fun compare(o: T, o1: T): Int =
            compareValues((o1 as Video).getQuality().getRank(), (o as Video).getQuality().getRank())
    }
}
