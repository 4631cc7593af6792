package com.xyz.base.reporter.alarm

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Times of the reporter: today's time of day in milliseconds, dates parsed from and formatted into text.
 */
object TimeFormatter {
    private const val DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss"

    /** Today at [hour]:[minute]:[second].[millis], in epoch milliseconds. */
    fun toMillis(hour: Int, minute: Int, second: Int, millis: Int): Long = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, second)
        set(Calendar.MILLISECOND, millis)
    }.timeInMillis

    /** [text] read with [pattern], in epoch milliseconds. */
    fun parse(text: String, pattern: String): Long = SimpleDateFormat(pattern, Locale.ROOT).parse(text)!!.time

    /** [timeMillis] as text, with [pattern] or, when it is empty, "yyyy-MM-dd HH:mm:ss". */
    fun format(timeMillis: Long, pattern: String): String =
        SimpleDateFormat(pattern.ifEmpty { DEFAULT_PATTERN }, Locale.ROOT).format(timeMillis)
}
