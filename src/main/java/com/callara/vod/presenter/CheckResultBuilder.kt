/*
 * Builds a check string from the url's path code, the host as a number when the host is an IP, the
 * caller's result, and an expiry flag.
 */
package com.callara.vod.presenter

import android.net.Uri
import com.xyz.base.service.auth.api.ServerTimeClock
import com.xyz.base.utils.Logger
import com.xyz.base.utils.isIp
import com.xyz.module.vod.VodUrlHelper

/**
 * Builds "<path code>.<ip value><result>" from the url, with ".E" appended when the url's token has expired.
 */
class CheckResultBuilder(val url: String) : (String) -> String {
    override fun invoke(result: String): String {
        val uri = Uri.parse(url)
        val host = uri?.host
        val path = uri?.path

        // Takes the text after the path's last '.' and then its second '_' field, e.g.
        // "/v/a.ts_17" gives "17".
        var code = path?.split(".")?.lastOrNull()?.split("_")?.getOrNull(1)
        // If no code is found, the template writes "null." here.
        code = "$code."

        code = if (host != null && host.isIp()) {
            code + VodUrlHelper.ipToLong(host)
        } else {
            code
        }

        code += result

        // Expiry is checked against server time, not the device clock.
        val expired = VodUrlHelper.isTokenExpired(url, ServerTimeClock.getServerTimeSeconds())
        if (expired) {
            code += ".E"
        }
        Logger.j("build check result >>> $host, $path, $result -> $code")
        return code
    }
}
