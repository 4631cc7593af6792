/*
 * Resolves a hostname over DNS-over-HTTPS with a JSON GET request to url, keeps only A records,
 * caches them in DnsCache and turns each record's data into an InetAddress.
 */
package com.xyz.base.app.yesapi.httpsdns

import com.google.gson.Gson
import com.xyz.base.utils.Logger
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL
import java.net.UnknownHostException
import java.nio.charset.Charset

open class DohResolver(private val type: String, open val url: String) : DnsResolver() {
    override fun lookup(hostname: String): List<InetAddress> {
        // The hostname is passed as the name query parameter; the connect and read timeouts are
        // each 5 seconds.
        val connection = URL("$url?name=$hostname").openConnection().apply {
            readTimeout = 5000
            connectTimeout = 5000
            setRequestProperty("accept", "application/dns-json")
            connect()
        }
        val bytes = try {
            val inputStream = connection.getInputStream()
            inputStream.use { it.readBytes() }
        } finally {
            (connection as? HttpURLConnection)?.disconnect()
        }
        val resp = String(bytes, Charset.defaultCharset())
        val dnsResponse = Gson().fromJson(resp, DnsJsonBean::class.java)
        // 只保留 A 记录
        val aRecords = dnsResponse?.answer?.filter { it.type == 1 } ?: throw UnknownHostException(hostname)
        DnsCache.store(hostname, aRecords)
        Logger.d("[HttpDNS] ${getName()} DNS: $hostname -> ${aRecords.joinToString { "${it.data}(${it.ttl})" }}")
        return aRecords.map {
            // Each record's data is parsed by getAllByName, and only the first address is kept.
            InetAddress.getAllByName(it.data)[0]
        }.toList()
    }

    override fun getName(): String {
        return type
    }
}
