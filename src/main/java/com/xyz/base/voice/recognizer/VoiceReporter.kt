/*
 * Shared base for recognizer listeners that times each recognition and sends its outcome through
 * ReporterManager. reportOutcome picks the state code, reads the language from the shared
 * recognizer context and hands a bar-separated record to report, which adds device and app
 * details. Subclasses call resetStartTime at end of speech, so the reported duration runs from
 * there to the outcome.
 */
package com.xyz.base.voice.recognizer

import android.content.Context
import com.xyz.base.reporter.manager.ReporterManager
import com.xyz.base.reporter.alarm.TimeFormatter
import com.xyz.base.utils.AppUtils2
import com.xyz.base.utils.DeviceIdProvider
import com.xyz.base.voice.VoiceSearch
import com.xyz.base.voice.recognizer.strategy.RecognizerStrategy.RecognizerType
import java.util.Locale

open class VoiceReporter {

    /**
     * Each code becomes the state field of the report: 0 for text, 1 for empty text, 2 for
     * failure.
     */
    enum class ResultState(val code: Int) {
        SUCCESS(0),
        SUCCESS_EMPTY(1),
        FAIL(2),
    }

    private val reportType = 11
    /**
     * Zero means no timing has started; reportOutcome then starts at the outcome itself, so the
     * duration is about 0. The value is not cleared after a report, so without a new reset the
     * next duration counts from the earlier start.
     */
    private var startTime = 0L

    /**
     * Cancels through the shared recognizer context and does nothing when that context is null.
     */
    open fun cancel() {
        VoiceSearch.recognizerContext?.cancelRecognizer()
    }

    fun report(context: Context, typeState: String, extend: String) {
        val key = System.currentTimeMillis()
        // Sends only when the current time is past a fixed cutoff parsed from the string; before
        // it, nothing is reported.
        if (TimeFormatter.parse("2019.08.01", "yyyy.MM.dd") < key) {
            val mac: String = DeviceIdProvider.getMacAddress()
            val deviceId: String = DeviceIdProvider.getDeviceId(context)
            val pkn = context.packageName
            val version = AppUtils2.getVersionName(context, context.packageName)
            val country = Locale.getDefault().language
            ReporterManager.sendData(reportType, mac, deviceId, key, pkn, version, country, typeState, extend)
        }
    }

    fun reportResult(context: Context, type: Int, state: Int, lan: String, duration: Long, extend: String) {
        // Builds the record as 0|type|state|language|duration; for example state 2, language "en"
        // and 800 ms give "0|<type>|2|en|800".
        report(context, "0|$type|$state|$lan|$duration", extend)
    }

    /**
     * 语音搜索上报
     */
    fun reportOutcome(context: Context, type: RecognizerType, result: String, state: ResultState) {
        if (startTime == 0L) {
            startTime = System.currentTimeMillis()
        }
        val currentTimeMillis = System.currentTimeMillis()
        when (state) {
            ResultState.SUCCESS, ResultState.SUCCESS_EMPTY -> {
                val typeCode = type.getCode()
                val code = state.code
                val language: String = VoiceSearch.recognizerContext?.getLanguage() ?: ""
                reportResult(context, typeCode, code, language, System.currentTimeMillis() - startTime, result)
            }
            ResultState.FAIL -> {
                val typeCode = type.getCode()
                val code = state.code
                val language: String = VoiceSearch.recognizerContext?.getLanguage() ?: ""
                // Failures prefix the result with a bar, so the message "x" is sent as "|x".
                reportResult(context, typeCode, code, language,
                        System.currentTimeMillis() - startTime, "|$result")
            }
        }
    }

    fun resetStartTime() {
        startTime = System.currentTimeMillis()
    }

}
