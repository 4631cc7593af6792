/*
 * Resolves host names for OkHttp by trying, in order: the IP literal itself, the DNS cache, each
 * resolver in the prober's chain, and finally the system resolver. The chain comes from the prober
 * built in setup, so setup must run first or the DoH step is skipped. lookup only reads DnsCache.
 * A failed system lookup yields an empty list rather than an exception.
 */
package com.xyz.base.app.yesapi.httpsdns

import android.content.Context
import com.xyz.base.utils.Logger
import com.xyz.base.utils.SystemPropertiesUtils
import com.xyz.base.utils.isIp
import java.net.InetAddress
import java.net.UnknownHostException

/**
 *
 * 设备侧DNS解析器
 *
 * DNS 域名解析规则
 * 1. 开启 HttpDNS 时优先使用缓存
 * 2. 依次使用可用的解析器(【CloudflareDns】【GoogleDns】)，返回第一个有结果的
 * 3. 如果都不行，尝试【SystemDns】
 *
 */
object CompositeDns : DnsResolver() {

    override fun getName() = "CompositeDNS"

    private var prober: DnsProber? = null

    /**
     * Probes Cloudflare and Google; without this call, prober stays null and lookup goes from the
     * cache straight to SystemDns.
     */
    fun setup(context: Context) {
        prober = DnsProber(
            context, arrayOf(CloudflareDns, GoogleDns)
        )
    }

    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        Logger.info("[HttpDNS] Lookup hostname: $hostname")
        // IP literals need no resolution; getAllByName just wraps them.
        if (hostname.isIp()) {
            Logger.info("[HttpDNS] Hostname-$hostname is ip, and return")
            return InetAddress.getAllByName(hostname).toList()
        }
        // The property defaults to "true". toBoolean is true only for "true" in any letter case,
        // so a value like "1" turns DoH off.
        val enableHttpsDns =
            SystemPropertiesUtils.getProperty("persist.sys.enable_http_dns", true.toString())
                .toBoolean()
        if (enableHttpsDns) {
            //如果缓存已经存在
            val cacheIps = DnsCache.getAddresses(hostname)
            Logger.info("[HttpDNS] Cache DNS: $hostname -> $cacheIps")
            // Any non-empty cached list is returned without querying a resolver.
            if (cacheIps.isNotEmpty()) return cacheIps.map { InetAddress.getByName(it) }.toList()

            //循环遍历能用的dns解析器
            prober?.resolveAvailableDns().orEmpty().let { dnsChain ->
                Logger.info("[HttpDNS] Dns chain: ${dnsChain.joinToString { it.getName() }}")
                dnsChain.forEach { dnsResolver ->
                    var dohIps: List<InetAddress> = mutableListOf()
                    var cost: Long = 0L
                    // A failing resolver is logged and leaves dohIps empty, so the loop moves on;
                    // cost is only logged on success.
                    try {
                        val startTime = System.currentTimeMillis()
                        dohIps = dnsResolver.lookup(hostname)
                        cost = System.currentTimeMillis() - startTime
                    } catch (e: Throwable) {
                        Logger.error("[HttpDNS] DNS Lookup Err: $hostname - ${e.message}")
                    }
                    if (dohIps.isNotEmpty()) {
                        Logger.info("[HttpDNS] DNS Lookup by ${dnsResolver.getName()}(cost: ${cost}ms) : $hostname -> ${dohIps.joinToString { it.hostAddress }}")
                        return dohIps //直接返回第一个有效的dns
                    }
                    //解析失败则继续
                }
            }
        }
        //如果http dns解析失败，或者没有开启http dns，则使用系统dns解析
        return try {
            SystemDns.lookup(hostname).also {
                Logger.error("[HttpDNS] Use default DNS Lookup[SystemDns]: $hostname - ${it.joinToString { it.hostAddress }}")
            }
        } catch (e: Exception) {
            Logger.error("[HttpDNS] System DNS lookup err: $hostname - ${e.message}")
            mutableListOf()
        }
    }
}
