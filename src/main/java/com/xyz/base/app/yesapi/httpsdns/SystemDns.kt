/*
 * Exposes OkHttp's system resolver as a DnsResolver named SystemDns.
 */
package com.xyz.base.app.yesapi.httpsdns

import java.net.InetAddress
import okhttp3.Dns

object SystemDns : DnsResolver() {

    override fun getName() = "SystemDns"

    override fun lookup(hostname: String): List<InetAddress> {
        return Dns.SYSTEM.lookup(hostname)
    }

}
