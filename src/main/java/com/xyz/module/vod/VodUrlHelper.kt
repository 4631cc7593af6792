/*
 * Holds stateless string helpers for playback URLs: filtering a string down to its uppercase ASCII
 * letters, turning a dotted IPv4 string into a number, and deciding from a URL's token query
 * parameter whether the token has expired.
 */
package com.xyz.module.vod

import android.net.Uri

object VodUrlHelper {

    /**
     * Only ASCII A to Z survive; for example "aB1C" gives "BC", and lowercase or accented letters
     * are dropped.
     */
    fun keepUppercaseLetters(string: String): String {
        return buildString {
            for (ch in string) {
                if (ch in 'A'..'Z') append(ch)
            }
        }
    }

    fun ipToLong(ipAddress: String): Long {
        val parts = ipAddress.split("\\.".toRegex()).toTypedArray()
        val base = 256L
        // Multiplying the Int part by the Long base makes each term Long, so a first part of 255
        // does not overflow.
        return parts[0].toInt() * base * base * base + parts[1].toInt() * base * base + parts[2].toInt() * base + parts[3].toInt()
    }

    /**
     * 检查 url 中的 token 是否已过期
     * @param url 带 token 参数的 url
     * @param currentTime 当前时间戳
     * @return currentTime 为空或 token 已过期返回 true；没有 token 或未过期返回 false
     */
    fun isTokenExpired(url: String, currentTime: Long?): Boolean {
        if (currentTime == null) return true
        // The token is split on "~" into "key=value" pairs. Pairs without exactly one "=" and
        // values that are not Long are dropped, and a repeated key keeps its last value.
        val urlToken = Uri.parse(url)
            ?.getQueryParameter("token")
            ?.split("~")
            ?.map { it.split("=") }
            ?.filter { it.size == 2 }
            ?.mapNotNull {
                val value = it[1].toLongOrNull() ?: return@mapNotNull null
                it[0] to value
            }?.toMap()?.let {
                // A missing "st" or "exp" becomes 0, so a token without "exp" yields an empty
                // range whose last is -1 and is never treated as expired.
                val start = it["st"] ?: 0L
                val end = it["exp"] ?: 0L
                start until end
            }
        // range.last is exp - 1, so the token counts as expired once exp <= currentTime; with
        // exp=200, currentTime 200 gives true and 199 gives false. A URL without a token gives
        // false.
        return urlToken?.let { range ->
            range.last in 1 until currentTime
        } ?: false
    }
}
