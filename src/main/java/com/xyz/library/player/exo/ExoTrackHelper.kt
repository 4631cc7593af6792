/*
 * Static helpers that read ExoPlayer's track mapping. They reach the MappedTrackInfo through the
 * player's DefaultTrackSelector, find the first renderer that handles a given track type, and turn
 * track groups and formats into Kotlin lists. The player overloads return null or -1 when the
 * selector is another type or no mapping exists yet, while the mapping overloads fall back to -1
 * or TrackGroupArray.EMPTY.
 */
package com.xyz.library.player.exo

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo

object ExoTrackHelper {

    fun getMappedTrackInfo(player: ExoPlayer): MappedTrackInfo? {
        return getTrackSelector(player)?.currentMappedTrackInfo
    }

    fun getTrackSelector(player: ExoPlayer): DefaultTrackSelector? {
        // Any other selector type casts to null, which each player-based helper passes on.
        return player.trackSelector as? DefaultTrackSelector
    }

    fun getRendererIndex(player: ExoPlayer, trackType: Int): Int {
        return getMappedTrackInfo(player)?.let { getRendererIndex(it, trackType) } ?: -1
    }

    fun getRendererIndex(mapping: MappedTrackInfo, trackType: Int): Int {
        // Returns the lowest matching index. With renderer types [video, audio, audio], an audio
        // query gives 1, and a type with no match gives -1.
        return (0 until mapping.rendererCount).firstOrNull {
            mapping.getRendererType(it) == trackType
        } ?: -1
    }

    fun getRendererTrackGroups(player: ExoPlayer, trackType: Int): TrackGroupArray? {
        return getMappedTrackInfo(player)?.let { getRendererTrackGroups(it, trackType) }
    }

    fun getRendererTrackGroups(mapping: MappedTrackInfo, trackType: Int): TrackGroupArray {
        val rendererIndex = getRendererIndex(mapping, trackType)
        // An unmatched type yields an empty array rather than passing -1 on as a renderer index.
        if (rendererIndex == -1) return TrackGroupArray.EMPTY
        return mapping.getTrackGroups(rendererIndex)
    }

    /**
     * Covers every index from 0 up to the renderer count, exclusive; the list is empty when it is 0.
     */
    fun getRendererIndices(mapping: MappedTrackInfo): List<Int> = (0 until mapping.rendererCount).toList()

    fun toFormatList(trackGroup: TrackGroup): List<Format> {
        // Formats come back in group order starting at index 0, and a group of length 0 gives an
        // empty list.
        return (0 until trackGroup.length).map { trackGroup.getFormat(it) }
    }

    fun toTrackGroupList(trackGroupArray: TrackGroupArray): List<TrackGroup> {
        return (0 until trackGroupArray.length).map { trackGroupArray.get(it) }
    }
}
