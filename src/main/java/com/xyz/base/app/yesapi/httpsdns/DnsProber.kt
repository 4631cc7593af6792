/*
 * Decides which resolvers from the given array are usable by reading probe results cached in a
 * small text file, and refreshes that file by probing resolvers on a background thread.
 * resolveAvailableDns reads the file through LocalResult and returns the available resolvers
 * ordered by measured cost. It also launches startProbe for resolvers whose entries are missing or
 * expired. The probe thread times one lookup per resolver and hands the outcomes to writeResults,
 * which merges them with the old entries it did not replace. Because probing is asynchronous, a
 * probe's results are seen only by a later call.
 */
package com.xyz.base.app.yesapi.httpsdns

import android.content.Context
import android.os.Build
import android.os.Environment
import com.xyz.base.utils.AppUtils
import com.xyz.base.utils.CodecUtils
import com.xyz.base.utils.Logger
import com.xyz.base.utils.TextUtils2.containsMatching
import java.io.File

class DnsProber(
        private val context: Context,
        private val dnsArray: Array<DnsResolver>) {

    /**
     * Holds the most recently started probe thread so that the next startProbe can interrupt it.
     */
    private var probeThread: Thread? = null

    /**
     * Returns an empty list whenever the whole file is stale, so the first call after a slot
     * change gets nothing until the background probe has written new results.
     */
    fun resolveAvailableDns(): List<DnsResolver> {
        val localResult = loadLocalResult()
        // 之前的探测结果已过期, 进行探测
        if (!localResult.isAvailable) {
            startProbe(*dnsArray)
            return emptyList()
        }

        // 寻找没有探测结果的Dns
        val probeResults = localResult.parseResults()
        val noResultInLocal = ArrayList<DnsResolver>()
        dnsArray.forEach { dns ->
            if (!probeResults.containsMatching { it.type == dns.getName() }) {
                noResultInLocal.add(dns)
            }
        }
        Logger.d("[HttpDNS] NoProbeResultInLocal >>> ${noResultInLocal.joinToString { it.getName() }}")

        // 局部探测结果已过期, 重新探测
        val expiredInLocal = ArrayList<DnsResolver>()
        dnsArray.forEach { dns ->
            if (probeResults.containsMatching { it.type == dns.getName() && it.isExpired }) {
                expiredInLocal.add(dns)
            }
        }
        Logger.d("[HttpDNS] ExpiredInLocal >>> ${expiredInLocal.joinToString { it.getName() }}")

        // 寻找可用的Dns
        val availableDns = ArrayList<DnsResolver>()
        dnsArray.forEach { dns ->
            if (probeResults.containsMatching { it.type == dns.getName() && it.isAvailable }) {
                availableDns.add(dns)
            }
        }
        // 按 cost 时间从小到大排序
        val orderedAvailableDns = availableDns.sortedBy {
            probeResults.find { result -> result.type == it.getName() }?.cost ?: Long.MAX_VALUE
        }
        // Missing and expired resolvers are probed together in one background run, and the list is
        // returned without waiting for that run.
        if (noResultInLocal.isNotEmpty() || expiredInLocal.isNotEmpty()) {
            startProbe(*(noResultInLocal + expiredInLocal).toTypedArray())
        }
        Logger.d("[HttpDNS] AvailableDns >>> ${orderedAvailableDns.joinToString { it.getName() }}")
        return orderedAvailableDns
    }

    /**
     * 探测结果文件存放策略:
     * - 能读写存储Documents目录时, 存储在Documents目录
     * - 不能读写存储Documents目录时, 存储在应用内部私有目录
     */
    private fun resolveResultFile(): File {
        // Throwable is caught so that any failure to find or create the public directory ends with
        // file set to null, which leads to the cache-directory fallback below.
        var file: File? = try {
            val parent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
            } else {
                // API 19以下使用应用内部私有目录
                context.filesDir
            }
            if (!parent.exists()) {
                val mkdirs = parent.mkdirs()
                Logger.d("[HttpDNS] $parent not exist, and make dir: $mkdirs")
            }
            if (parent.exists())
                File(parent, "available_http_dns_v2")
            else null
        } catch (t: Throwable) {
            null
        }

        if (file == null || !file.exists()) {
            try {
                file?.createNewFile()
            } catch (e: Exception) {
            }
        }

        file?.setWritable(true)
        file?.setReadable(true)
        // Falls back to a file of the same name in the cache directory whenever the preferred file
        // is missing or cannot be both read and written; a failure to create this file is not
        // caught.
        if (file == null || !file.exists() || !file.canRead() || !file.canWrite()) {
            file = File(context.cacheDir, "available_http_dns_v2")
            if (!file.exists())
                file.createNewFile()
        }
        return file
    }

    /**
     * 探测数据格式:
     *   时间段标识
     *   时间戳
     *   DnsType1:isAvailable:cost:lastProbeTime
     *   DnsType2:isAvailable:cost:lastProbeTime
     *   DnsType3:isAvailable:cost:lastProbeTime
     *   xxxxxxxxxxxxxxx:xxxxxxxx:xxxxxx:xxxxxxxx
     */
    @Synchronized
    private fun loadLocalResult(): LocalResult {
        // Synchronized on the same instance as writeResults, so a read of the file never
        // interleaves with a write.
        val resultFile = resolveResultFile()
        Logger.d("[HttpDNS] Probed result file: $resultFile")
        val result = LocalResult(resultFile.readLines())
        Logger.d("[HttpDNS] Local probe result >>> $result")
        return result
    }

    private fun startProbe(vararg resolvers: DnsResolver) {
        probeThread?.interrupt()
        // Resolvers are probed one after another on this thread; cost is the wall-clock time of
        // one lookup in milliseconds, and any exception records the resolver as unavailable with
        // cost -1.
        Thread {
            Logger.d("[HttpDNS] Start Httpdns probe: ${resolvers.joinToString { it.getName() }}")
            val result = ArrayList<Triple<DnsResolver, Boolean, Long>>(resolvers.size)
            resolvers.forEach { resolver ->
                val (isAvailable, cost) = try {
                    val start = System.currentTimeMillis()
                    // Availability means the lookup of this fixed hostname returned at least one
                    // address; an empty result counts as unavailable but keeps its measured cost.
                    val findInStatic = resolver.lookup("service.example").isNotEmpty()
                    findInStatic to (System.currentTimeMillis() - start)
                } catch (t: Throwable) {
                    Logger.e("[HttpDNS] Probe ${resolver.getName()} fail: ${t.message}, ignore")
                    false to -1L
                }
                result += Triple(resolver, isAvailable, cost)
            }
            writeResults(resolveResultFile(), result)
        }.apply {
            start()
            probeThread = this
        }
    }

    @Synchronized
    private fun writeResults(file: File, probeResults: List<Triple<DnsResolver, Boolean, Long>>) {
        // Each new line follows the DnsType:isAvailable:cost:lastProbeTime layout that
        // DnsProbeResult parses back; for example, a resolver named dohA that answered in 85 ms
        // gives "dohA:true:85:" followed by the current time.
        val resultLines = ArrayList(probeResults.map {
            "${it.first.getName()}:${it.second}:${it.third}:${System.currentTimeMillis()}"
        })

        // 将未探测的信息(如之前存在, 被新加的Dns, 保留旧的探测信息)追加到result中
        val localResult = loadLocalResult()
        // An old entry is kept only when its type appears in none of the new lines, and the check
        // is a substring match against each whole line.
        val needAppend = localResult.parseResults()
                .filter { line -> !resultLines.any { it.contains(line.type) } }
        resultLines.addAll(needAppend.map { it.line })

        // 末尾多添加一个换行符
        resultLines[resultLines.lastIndex] += "\n"
        // The file is written as the current slot line, then a write timestamp, then the entries,
        // so that the next loadLocalResult finds the slot on the first line.
        val results = arrayOf(currentTimeSlot(), System.currentTimeMillis(), *resultLines.toTypedArray())
        Logger.d("[HttpDNS] Probe result")
        results.forEach { Logger.d("[HttpDNS]       $it") }
        file.writeText(results.joinToString("\n"))
    }

    private fun currentTimeSlot(): String {
        // Must yield exactly the same string as LocalResult.currentSlot, because isAvailable
        // compares the stored first line with that value.
        val currentTime = AppUtils.getBootTimeMillis() / 1000
        return CodecUtils.md5Middle(currentTime.toString())
    }

    /**
     * Wraps the raw lines read from the result file and parses nothing up front, so each call to
     * parseResults parses the lines again.
     */
    private inner class LocalResult(private val lines: List<String>) {

        private fun currentSlot(): String {
            val currentTime = AppUtils.getBootTimeMillis() / 1000
            return CodecUtils.md5Middle(currentTime.toString())
        }

        val isAvailable: Boolean
            get() = lines.firstOrNull() == currentSlot()

        fun parseResults(): List<DnsProbeResult> {
            // Keeps only lines that split into exactly four colon-separated fields, which drops
            // the timestamp line and any malformed entry.
            val filteredLines = lines.filter { it.contains(":") && it.split(":").size == 4 }
            return filteredLines.map { DnsProbeResult(it) }
        }

        override fun toString(): String {
            return "LocalResult(isAvailable=$isAvailable, dnsProbeResults=${parseResults()})"
        }

        inner class DnsProbeResult(val line: String) {

            /**
             * The line is split once per result, and the properties read the fields on access;
             * cost throws if the third field is not a number.
             */
            private val parts = line.split(":")

            private fun isExpiredAt(at: Long): Boolean {
                // Six hours is 21,600,000 ms, so a probe written at time T is expired once more
                // than that has passed since T.
                return System.currentTimeMillis() - at > 6 * 60 * 60 * 1000 // 6小时
            }

            val type: String get() = parts[0]

            val isAvailable: Boolean get() = parts[1].toBoolean()

            val cost: Long get() = parts[2].toLong()

            val isExpired: Boolean get() {
                // A probe time that does not parse counts as not expired, so such an entry is
                // never re-probed because of expiry.
                val lastProbeTime = parts[3].toLongOrNull()
                return lastProbeTime != null && isExpiredAt(lastProbeTime)
            }

            override fun toString(): String {
                return "DnsProbeResult(type=$type, available=$isAvailable, cost=$cost, isExpired=$isExpired)"
            }
        }

    }

}
