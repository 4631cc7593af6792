/*
 * Collects device and app details into a text summary, checks network availability, relaunches the
 * app, and converts language codes to Locale.
 */
package com.callara.vod.store

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.neovisionaries.i18n.LanguageAlpha3Code
import com.xyz.base.utils.AppUtils2
import com.xyz.base.utils.DeviceIdProvider
import java.util.Date
import java.util.Locale

object DeviceInfo {

    /**
     * Builds three lines: the current date, then the app label with its version name and code,
     * then the build fingerprint and MAC address, followed by the build version info.
     */
    fun deviceSummary(context: Context): String =
        (Date().toString() + "\n"
                + "${AppUtils2
            .getAppLabel(
                context,
                context.packageName
            )}(" +
                "${AppUtils2
                    .getVersionName(
                        context,
                        context.packageName
                    )}, " +
                "${AppUtils2
                    .getVersionCode(
                        context,
                        context.packageName
                    )})" + "\n"
                + com.xyz.base.app.device.DeviceInfo.buildFingerprint + ", " +
                DeviceIdProvider.getMacAddress() + "\n"
                + com.xyz.base.app.device.DeviceInfo.buildVersionInfo)



    fun isNetworkAvailable(context: Context): Boolean =
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).run {
                // A null active network counts as unavailable.
                activeNetworkInfo != null && activeNetworkInfo.isAvailable
            }

    /**
     * When the package has no launch intent, nothing is started.
     */
    fun restartApp(context: Context) {
        (context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        })?.also(context::startActivity)
    }

    /**
     * A two-letter code becomes a Locale directly. Any other string is looked up as a
     * LanguageAlpha3Code constant name and its alpha-2 code is converted again, so "eng" gives
     * "en" and then Locale("en"). Any exception, including an unknown name, returns null.
     */
    fun String.toLocale(): Locale? {
        if (length == 2) {
            return Locale(this)
        } else return try {
            LanguageAlpha3Code.valueOf(this).alpha2.toLocale()
        } catch (e: Exception) {
            null
        }
    }
}
