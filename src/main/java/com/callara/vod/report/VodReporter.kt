/*
 * Sends playback, app-info, event, IP-list and error reports to ReporterManager as pipe-delimited
 * payloads. Most payloads start with a numeric type code followed by category and package ids.
 * Every public method first parses a fixed date string with TimeFormatter and reports only when
 * that cutoff is earlier than the current time (or, in reportPlay, the caller's time).
 * reportAppInfo sends structured fields directly, and the other methods go through
 * reportWithType1.
 */
package com.callara.vod.report

import android.content.Context
import com.xyz.base.reporter.alarm.TimeFormatter
import com.xyz.base.reporter.manager.ReporterManager
import com.xyz.base.utils.AppUtils2
import com.xyz.base.utils.DeviceIdProvider
import java.util.Locale

object VodReporter {
    val typeStart = 1
    val typePlay = 2
    val typeBuffer = 5

    private val TYPE_IPLIST = 6
    private val TYPE_PLAY_DURATION = 7
    private val TYPE_APP_INFO = 8
    val typeError = 8


    val typeExit =0
    val typeSession = 9

    fun reportPlayDuration(
        context: Context,
        categoryId: Int,
        packageId: Int,
        url: Long,
        end: Long
    ) {
        // Wall-clock epoch milliseconds, compared against the parsed cutoff below.
        val now = System.currentTimeMillis()

         val bu = TimeFormatter.parse("2019.08.01","yyyy.MM.dd")

        // Returns without reporting while the cutoff is at or after now, so a device clock set
        // earlier than the cutoff suppresses the report.
        if (bu >= now) return

        // The payload becomes, for example, "7|3|12|1000|5000" for categoryId 3, packageId 12, url
        // 1000 and end 5000, with an empty extend string.
        reportWithType1(
            context,
            "$TYPE_PLAY_DURATION|$categoryId|$packageId|$url|$end",
            ""
        )

    }

    fun reportAppInfo(
        context: Context,
        businessData: String,
        extend: String
    ) {


        val now = System.currentTimeMillis()
        val bu = TimeFormatter.parse("2019.08.01","yyyy.MM.dd")

        if (bu >= now) return


        // Sends the app-info type along with the MAC, the device id, the send time, the package
        // name, the version name and the default locale's language code.
        ReporterManager.sendData(
            TYPE_APP_INFO,
            DeviceIdProvider.getMacAddress(),//设备mac
            DeviceIdProvider.getDeviceId(context),
            now,
            context.packageName,//应用APP
            AppUtils2.getVersionName(
                context,
                context.packageName
            ),
            Locale.getDefault().language,
            businessData,
            extend
        )
    }

    /**
     * Unlike the other methods, this one compares the cutoff with the caller-supplied now rather
     * than reading the clock.
     */
    fun reportPlay(
        context: Context,
        categoryId: Int,
        packageId: Int,
        url: Long,
        end: Long,
        now: Long
    ) {
        val bu = TimeFormatter.parse("2019.08.01","yyyy.MM.dd")
        if (bu <  now)
            reportWithType1(
                context,
                "$typePlay|$categoryId|$packageId|$url|$end",
                ""
            )
    }

    /**
     * The payload has no type prefix, only category, package and business data, and both ignore
     * flags are passed through unchanged.
     */
    fun reportEvent(
        context: Context,
        categoryId: Int,
        packageId: Int,
        businessData: String,
        extend: String,
        ignoreInternetState: Boolean,
        ignoreConfigState: Boolean
    ) {
        val now = System.currentTimeMillis()

        val bu = TimeFormatter.parse("2019.08.01","yyyy.MM.dd")
        if (bu < now)
            ReporterManager.reportWithType1(
                context,
                "$categoryId|$packageId|$businessData",
                extend, ignoreInternetState, ignoreConfigState
            )
    }

    fun reportIplist(
        context: Context,
        categoryId: Int,
        packageId: Int,
        iplist: String
    ) {
        val now = System.currentTimeMillis()

        val bu = TimeFormatter.parse("2019.08.01","yyyy.MM.dd")
        if (bu < now)
            // The current time goes into the payload with a trailing pipe, the IP list travels as
            // the extend argument, and the flags are fixed at true and false.
            ReporterManager.reportWithType1(
                context,
                "$TYPE_IPLIST|$categoryId|$packageId|$now|",
                iplist, true, false
            )

    }
    fun reportError(
        context: Context,
        categoryId: Int,
        packageId: Int,
        url: Long,
        end: Long,
        extend:String
    ) {

        val now = System.currentTimeMillis()

        val bu = TimeFormatter.parse("2019.08.01","yyyy.MM.dd")
        if (bu < now) {
            // Submits the same payload twice: first with both flags set, then with both cleared.
            ReporterManager.reportWithType1(
                context,
                "$typeError|$categoryId|$packageId|$url|$end",
                extend, true, true
            )
            ReporterManager.reportWithType1(
                context,
                "$typeError|$categoryId|$packageId|$url|$end",
                extend, false, false
            )
        }

    }

    private fun reportWithType1(context: Context, data: String, extend: String) {
        ReporterManager.reportWithType1(context, data, extend)
    }
}
