package com.xyz.base.utils

/**
 * Tells IP literals (IPv4 dotted quad or IPv6) from host names.
 */
object IpValidator {
    private val ipv4 = Regex("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$")
    private val ipv6 = Regex("^\\[?[0-9a-fA-F:.]*:[0-9a-fA-F:.]*]?$")

    fun isIp(text: String): Boolean = ipv4.matches(text) || ipv6.matches(text)
}
