package com.xyz.library.player.exo

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.k0
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.g

object ExoTrackHelper {

    fun k0.getCurrentMappedTrackInfo(): g.a? {
        return getDefaultTrackSelector()?.g()
    }

    /**
     * Returns null when the selector is not a DefaultTrackSelector.
     */
    fun k0.getDefaultTrackSelector(): DefaultTrackSelector? {
        val rawTrackSelector = this.h()
        return rawTrackSelector as? DefaultTrackSelector
    }

    fun k0.getRendererIndex(trackType: Int): Int {
        // Returns -1 when there is no mapped info or no renderer has this type.
        return getCurrentMappedTrackInfo()?.getRendererIndex(trackType) ?: -1
    }

    fun g.a.getRendererIndex(trackType: Int): Int {
        // When several renderers share the type, the lowest index wins.
        return (0 until c()).firstOrNull {
            e(it) == trackType
        } ?: -1
    }

    fun k0.getRendererTrackGroups(trackType: Int): TrackGroupArray? {
        return getCurrentMappedTrackInfo()?.getRendererTrackGroups(trackType)
    }

    fun g.a.getRendererTrackGroups(trackType: Int): TrackGroupArray {
        return f(getRendererIndex(trackType))
    }

    /**
     * Covers every index from 0 up to c(), exclusive; the list is empty when c() is 0.
     */
    val g.a.rendererIndices: List<Int>
        get() = (0 until c()).toList()

    fun TrackGroup.toFormatList(): List<Format> {
        return (0 until this.a).map { this.b(it) }
    }

    fun TrackGroupArray.toTrackGroupList(): List<TrackGroup> {
        return (0 until this.a).map { this.b(it) }
    }
}
