/*
 * Caches addresses per host in a CacheManager store. An index entry maps each host to its slots
 * and their ttl, and each address sits under its own host-slot key. store rewrites both;
 * getAddresses reads the index, then fetches each slot with its ttl.
 */
package com.xyz.base.app.yesapi.httpsdns

import com.xyz.base.utils.Logger
import com.xyz.base.utils.cache.CacheManager

/**
 * DNS 缓存管理
 */
internal object DnsCache {
    private val storage by lazy {
        CacheManager.getInstance("http_dns_cache")
    }

    private fun loadEntries(): MutableMap<String, Map<String, Int>> {
        return storage.getOrDefault("hostName_ip_ttl", "").lines()
            .filter { it.isNotBlank() }.map {
                // A line "a.com:ip0=60,ip1=30" becomes a.com to {ip0=60, ip1=30}; a malformed line
                // throws, and both callers catch and log it.
                val split = it.split(":")
                split[0] to split[1].split(",").map {
                    val pair = it.split("=")
                    pair[0] to pair[1].toInt()
                }.toMap()
            }.toMap().toMutableMap()
    }

    @Synchronized
    fun getAddresses(host: String): List<String> {
        try {
            return loadEntries()[host]?.toList()?.map {
                // For ttl 60 this passes 60000 for key a.com-ip0; a null or blank result is
                // dropped.
                return@map storage.getValue(
                    "$host-${it.first}", it.second.toLong() * 1000, false, ""
                ) ?: ""
            }?.filter { it.isNotBlank() }?.toList() ?: emptyList()
        } catch (e: Exception) {
            Logger.printError(e)
            return emptyList()
        }
    }

    @Synchronized
    fun store(host: String, ips: List<DnsJsonBean.AnswerBean>) {
        try {
            val newMap: MutableMap<String, Map<String, Int>> = loadEntries()
            // Replaces the host's whole slot map, so extra host-ipN values from an earlier, longer
            // list stay stored but are no longer read.
            newMap[host] = ips.mapIndexed { index, DnsJsonBean ->
                "ip$index" to DnsJsonBean.ttl //给当前IP地址的组中的值加上ttl
            }.toMap()

            //存储的结构 hostName:ip0=ttl,ip1=ttl,ip2=ttl  缓存一组IP地址的序号和对应的ip地址的
            storage.put("hostName_ip_ttl", newMap.toList().joinToString(separator = "\n") {
                "${it.first}:${(it.second.toList().joinToString(separator = ",") { "${it.first}=${it.second}" })}"// 映射成"ip0=ttl,ip1=ttl,ip2=ttl"结构
            })
            ips.forEachIndexed { index, DnsJsonBean ->
                //缓存每个序号对应的IP地址
                storage.put("${host}-ip$index", DnsJsonBean.data ?: "")
            }
        } catch (e: Exception) {
            Logger.printError(e)
        }
    }
}
