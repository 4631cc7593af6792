/*
 * Offers two connectivity checks. hasInternetAccess makes a real connection to a fixed HTTPS host
 * with 5-second connect and read timeouts. isNetworkAvailable only asks ConnectivityManager
 * whether an active network is reported available.
 */
package com.xyz.base.utils

import android.content.Context
import android.net.ConnectivityManager
import java.net.URL

object NetworkUtils {

    // Check if internet is actually accessible
    fun hasInternetAccess(): Boolean {
        val url = URL("https://www.google.com")
        // Does blocking network I/O; any exception, such as a timeout or DNS failure, is logged
        // and yields false.
        return runCatching {
            val urlConnection = url.openConnection().apply {
                connectTimeout = 5000
                readTimeout = 5000
            }
            Logger.info("Start network connectivity test >>> ${url.protocol + "://" + url.host}")
            urlConnection.connect()
        }.onFailure {
            Logger.error("Network connectivity test err >>> $it")
        }.isSuccess
    }

    // Check basic connectivity
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Any exception, such as a SecurityException without the network-state permission, gives
        // false.
        return runCatching {
            connectivityManager.activeNetworkInfo != null &&
                    connectivityManager.activeNetworkInfo?.isAvailable == true
        }.getOrDefault(false)
    }

}
