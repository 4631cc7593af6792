/*
 * Formats the current time as 24-hour hours and minutes, such as 09:05.
 */
package com.callara.vod.store

import java.text.SimpleDateFormat
import java.util.Date

fun formatCurrentTime(): String = SimpleDateFormat("HH:mm").run {
    val date = Date()
    date.time = System.currentTimeMillis()
    format(date)
}
