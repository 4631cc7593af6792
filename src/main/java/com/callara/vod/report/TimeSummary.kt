/*
 * Computes how long video playback took in a time window for the reporting library, in two shapes:
 * a pair of play-plus-buffer seconds and error seconds, or one Long total. Events between lastTime
 * and currentTime are read from the store, filtered to records whose first "|"-separated field is
 * the play, buffer, session or error type id, and then a mapper sums field 4 per type and bounds
 * the result by the window. Non-VOD app types and a zero lastTime emit zeros. The helper objects
 * hold no state; each mapper instance captures one window.
 */
package com.callara.vod.report

import android.text.TextUtils

import com.xyz.base.reporter.db.AppDatabase
import com.xyz.base.reporter.model.EventInfo
import com.xyz.base.reporter.manager.ReporterManager.AppType
import com.xyz.base.reporter.manager.ReporterManager.QueryDurationSecondsFunction
import com.xyz.base.reporter.dao.EventStore
import com.xyz.base.utils.Logger

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.Function

import kotlin.math.roundToInt

object TimeSummary : QueryDurationSecondsFunction {
    /**
     * Emits one (play-plus-buffer seconds, error seconds) pair; IntDurationMapper does the
     * bounding and scaling.
     */
    override fun queryDurationSeconds(model: EventStore, appDatabase: AppDatabase, lastTime: Long, currentTime: Long, appType: AppType): Flowable<Pair<Int, Int>> {
        return when (appType) {
            AppType.VOD -> {
                // A zero lastTime returns (0, 0) without querying the store, so no window is
                // measured from time 0.
                if (lastTime == 0L) {
                    Logger.log(" lastTime == 0")
                    return Single.just(Pair(0, 0)).toFlowable()
                }
                // The filter runs before the mapper so that only records of the four known type
                // ids reach the per-type sums.
                model.queryEventsBetween(appDatabase, lastTime, currentTime, 1)
                        .map(EventInfoStringFilter)
                        .map(IntDurationMapper(currentTime, lastTime))
                        .toFlowable()
            }
            else -> Flowable.just(Pair(0, 0))
        }
    }

    /**
     * Same flow as the seconds variant but emits one Long: play, buffer and error durations added
     * together, unscaled and bounded by the window.
     */
    override fun queryDurationMillis(model: EventStore, appDatabase: AppDatabase, lastTime: Long, currentTime: Long, appType: AppType): Flowable<Long> {
        return when (appType) {
            AppType.VOD -> {
                if (lastTime == 0L) {
                    Logger.log(" lastTime == 0")
                    return Single.just(0L).toFlowable()
                }
                model.queryEventsBetween(appDatabase, lastTime, currentTime, 1)
                        .map(EventInfoFilter)
                        .map(LongDurationMapper(currentTime, lastTime))
                        .toFlowable()
            }
            else -> Flowable.just(0L)
        }
    }

    /**
     * Keeps the raw businessData of each event whose first field matches the play, buffer, session
     * or error type id, in input order, and drops the rest. Input with no matches yields an empty
     * list, which the mappers turn into 0.
     */
    private object EventInfoFilter : Function<List<EventInfo>, List<String>> {
        override fun apply(it: List<EventInfo>): List<String> {
            Logger.log("list eventInfo = $it")
            val strings: MutableList<String> = ArrayList()
            val filter: MutableList<EventInfo> = ArrayList()
            //过滤非type_vod数据类型
            for (eventInfo in it) {
                var keep: Boolean

                // String.split with a String delimiter is literal, so "|" is not read as a regex,
                // and it always returns at least one element.
                val list = eventInfo.businessData.split("|")
                Logger.log("list  = $list")

                keep = if (list.isNullOrEmpty() || list[0] == null) {
                    false
                } else {
                    val id = list[0]
                    Logger.log("typeid  = $id")
                    when {
                        TextUtils.equals(id, VodReporter.typePlay.toString()) -> {
                            true
                        }
                        TextUtils.equals(id, VodReporter.typeBuffer.toString()) -> {
                            true
                        }
                        TextUtils.equals(id, VodReporter.typeSession.toString()) -> {
                            true
                        }
                        TextUtils.equals(id, VodReporter.typeError.toString()) -> {
                            true
                        }
                        else -> false
                    }
                }
                if (keep) {
                    filter.add(eventInfo)
                }
            }
            for (info in filter) {
                strings.add(info.businessData)
            }
            return strings
        }
    }

    /**
     * Filters exactly as EventInfoFilter does; this copy feeds the seconds path.
     */
    private object EventInfoStringFilter : Function<List<EventInfo>, List<String>> {
        override fun apply(it: List<EventInfo>): List<String> {
            Logger.log("list eventInfo = $it")
            val strings: MutableList<String> = ArrayList()
            val filter: MutableList<EventInfo> = ArrayList()
            //过滤非type_vod数据类型
            for (eventInfo in it) {
                var keep: Boolean

                val list = eventInfo.businessData.split("|")
                Logger.log("list  = $list")

                keep = if (list.isNullOrEmpty() || list[0] == null) {
                    false
                } else {
                    val id = list[0]
                    Logger.log("typeid  = $id")
                    when {
                        TextUtils.equals(id, VodReporter.typePlay.toString()) -> {
                            true
                        }
                        TextUtils.equals(id, VodReporter.typeBuffer.toString()) -> {
                            true
                        }
                        TextUtils.equals(id, VodReporter.typeSession.toString()) -> {
                            true
                        }
                        TextUtils.equals(id, VodReporter.typeError.toString()) -> {
                            true
                        }
                        else -> false
                    }
                }
                if (keep) {
                    filter.add(eventInfo)
                }
            }
            for (info in filter) {
                strings.add(info.businessData)
            }
            return strings
        }
    }

    /**
     * Sums field 4 of play, buffer and error records as Longs, then bounds the sum by the window.
     * Any parse failure, such as a record with fewer than five fields or a non-numeric field 4,
     * makes the whole sum 0. Session records pass the filter but are never added.
     */
    private class LongDurationMapper(private val currentTime: Long, private val lastTime: Long) : Function<List<String>, Long> {
        override fun apply(it: List<String>): Long {
            Logger.log("list string = $it")
            val count: Long = try {
                var allTime: Long = 0;
                val playDataList: MutableList<String> = ArrayList()
                for (vodLog in it) {
                    val eventVodLog = vodLog.split("|").toTypedArray()
                    if (TextUtils.equals(eventVodLog[0], VodReporter.typePlay.toString())) {
                        playDataList.add(vodLog)
                    }
                }

                var playTime = 0L
                for (playLog in playDataList) {
                    // Index 4 holds the duration; a shorter record throws and is caught below.
                    val allTimeString = playLog.split("|").toTypedArray()[4]
                    playTime += allTimeString.toLong()
                }
                allTime = playTime

                //缓冲时间
                val bufferDataList: MutableList<String> = ArrayList()
                for (vodLog in it) {
                    val eventVodLog = vodLog.split("|").toTypedArray()
                    if (TextUtils.equals(eventVodLog[0], VodReporter.typeBuffer.toString())) {
                        bufferDataList.add(vodLog)
                    }
                }

                var bufferTime: Long = 0
                for (bufferLog in bufferDataList) {
                    val allTimeString = bufferLog.split("|").toTypedArray()[4]
                    bufferTime += allTimeString.toLong()
                }

                allTime += bufferTime

                //错误时间
                val errorDataList: MutableList<String> = ArrayList()
                for (vodLog in it) {
                    val eventVodLog = vodLog.split("|").toTypedArray()
                    if (TextUtils.equals(eventVodLog[0], VodReporter.typeError.toString())) {
                        errorDataList.add(vodLog)
                    }
                }

                var errorTime: Long = 0
                for (vodLog in errorDataList) {
                    val eventVodLog = vodLog.split("|").toTypedArray()
                    val allTimeErrorString = eventVodLog[4]
                    Logger.log(VodReporter.typeError.toString() + " allTime is " + allTimeErrorString + " ")
                    errorTime += allTimeErrorString.toLong()
                }

                // Error time is part of this total, unlike in IntDurationMapper, which reports it
                // separately.
                allTime += errorTime
                allTime
            } catch (e: Exception) {
                e.printStackTrace()
                0
            }
            Logger.log("count = $count")
            // Example with a 60000 window: 50000 play, 5000 buffer and 8000 error sum to 63000,
            // which exceeds the window, so 60000 is returned; a sum of 40000 is returned as is; a
            // window of zero or less gives 0.
            return when {
                currentTime - lastTime >= count -> {
                    count
                }
                currentTime - lastTime > 0 -> {
                    currentTime - lastTime
                }
                else -> {
                    0
                }
            }
        }
    }

    /**
     * Produces play-plus-buffer and error totals as Ints, each divided by 1000 in the result.
     */
    private class IntDurationMapper(private val currentTime: Long, private val lastTime: Long) : Function<List<String>, Pair<Int, Int>> {
        override fun apply(it: List<String>): Pair<Int, Int> {
            Logger.log("list string = $it")
            var count = 0
            var errorCount: Int
            // On failure, count keeps what was already assigned: 0 if the play or buffer pass
            // threw, or the play-plus-buffer sum if only the error pass threw; errorCount becomes
            // 0 either way.
            try {
                var allTime = 0;
                val playDataList: MutableList<String> = ArrayList()
                for (vodLog in it) {
                    val eventVodLog = vodLog.split("|").toTypedArray()
                    if (TextUtils.equals(eventVodLog[0], VodReporter.typePlay.toString())) {
                        playDataList.add(vodLog)
                    }
                }

                var playTime = 0
                for (playLog in playDataList) {
                    val allTimeString = playLog.split("|").toTypedArray()[4]
                    playTime += allTimeString.toInt()
                }
                allTime = playTime

                //缓冲时间
                val bufferDataList: MutableList<String> = ArrayList()
                for (vodLog in it) {
                    val eventVodLog = vodLog.split("|").toTypedArray()
                    if (TextUtils.equals(eventVodLog[0], VodReporter.typeBuffer.toString())) {
                        bufferDataList.add(vodLog)
                    }
                }

                var bufferTime = 0
                for (bufferLog in bufferDataList) {
                    val allTimeString = bufferLog.split("|").toTypedArray()[4]
                    bufferTime += allTimeString.toInt()
                }

                allTime += bufferTime
                // the count covers play and buffer time only
                count = allTime

                //错误时间
                val errorDataList: MutableList<String> = ArrayList()
                for (vodLog in it) {
                    val eventVodLog = vodLog.split("|").toTypedArray()
                    if (TextUtils.equals(eventVodLog[0], VodReporter.typeError.toString())) {
                        errorDataList.add(vodLog)
                    }
                }

                var errorTime = 0
                for (vodLog in errorDataList) {
                    val eventVodLog = vodLog.split("|").toTypedArray()
                    val allTimeErrorString = eventVodLog[4]
                    errorTime += allTimeErrorString.toInt()
                }
                // Error time stays separate from count and is never bounded by the window.
                errorCount = errorTime
            } catch (e: Exception) {
                e.printStackTrace()
                errorCount = 0
            }
            Logger.log("count = $count")
            // Only count is compared with the window; errorCount is divided as it stands.
            return when {
                currentTime - lastTime >= count -> {
                    // 1000f.roundToInt() is 1000, so this is truncating integer division: a count
                    // of 65432 gives 65, and 999 gives 0.
                    Pair((count / 1000f.roundToInt()), (errorCount / 1000f.roundToInt()))
                }
                currentTime - lastTime > 0 -> {
                    // When the window is shorter than count, the window length is reported
                    // instead; for example, a 30500 window with count 40000 gives 30.
                    Pair(((currentTime - lastTime).toInt() / 1000f.roundToInt()), (errorCount / 1000f.roundToInt()))
                }
                else -> {
                    // An empty or inverted window reports zero for both values, so errorCount is
                    // dropped as well.
                    Pair(0, 0)
                }
            }
        }

    }
}
