/*
 * Rx zip combiner that puts a File and a SubtitleAdjustment into one Pair for downstream use.
 */
package com.callara.vod.presenter

import com.xyz.module.vod.album.SubtitleAdjustment
import io.reactivex.functions.BiFunction
import java.io.File

object FilePairZipper : BiFunction<File, SubtitleAdjustment, Pair<File, SubtitleAdjustment>> {
    override fun apply(t1: File, t2: SubtitleAdjustment): Pair<File, SubtitleAdjustment> = Pair(t1, t2)

}
