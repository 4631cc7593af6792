package com.xyz.base.app.device

import android.os.Build
import com.xyz.base.utils.CodecUtils
import com.xyz.base.utils.CpuInfoHolder
import com.xyz.base.utils.SystemPropertiesUtils
import java.util.regex.Pattern

object DeviceInfo {

    val areaCode: String
        get() = SystemPropertiesUtils.getProperty("persist.sys.svi.areacode", "NONE")

    /**
     * This string is hashed into cpuId, so changing its format changes every device's id.
     */
    val buildFingerprint: String
        get() = "%s_%s_%s_%s_%s".format(Build.MANUFACTURER, Build.BRAND, Build.MODEL, Build.DEVICE, Build.BOARD)

    val deviceBoardKey: String
        get() = "%s-%s".format(Build.DEVICE, Build.BOARD)

    val manufacturer: String
        get() = Build.MANUFACTURER

    val model: String
        get() = Build.MODEL

    val buildVersionInfo: String
        get() = "%s_%s_%s_%s_%s".format(
            Build.DEVICE, Build.TYPE, Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL, Build.TIME
        )

    val schemaVersion: Int
        /**
         * 当算法升级到 非向前兼容时，请提升此数值
         */
        get() = 1

    val cpuId: String
        get() = cpuIdentifier

    /**
     * Computed once per process.
     */
    private val cpuIdentifier: String by lazy {
        val rawCpuinfo = CpuInfoHolder.getCpuInfo()
            .replace("\t", "").replace(": ", ":")

        // Without a "Processor" header, a fixed hash stands in for the processor line and the
        // whole text is kept.
        val processorLine = if (rawCpuinfo.contains("Processor")) {
            rawCpuinfo.split("\n", limit = 2)[0]
        } else {
            CodecUtils.md5("none")
        }

        val tmpCpuinfo = if (rawCpuinfo.contains("Processor")) {
            rawCpuinfo.split("\n", limit = 2)[1]
        } else {
            rawCpuinfo
        }
        // Blocks are split on blank lines. All but the last hold processors; the last holds the
        // remaining lines. With a single block, processorPart is empty.
        val cpuInfoSplit = tmpCpuinfo.split("\n\n")

        val processorPart = cpuInfoSplit.subList(0, cpuInfoSplit.lastIndex)
            .joinToString("") { it.trim() }

        val miscellaneousPart = cpuInfoSplit.last()
            .split("\n")
            .map(String::trim)

        // First six characters of the hash.
        val hardwareString = CodecUtils.md5(processorLine).substring(0..5)
        val processorString = run {
            val pattern = Pattern.compile("processor:.*\n")
            val totalProcessor: List<String> = processorPart.split(pattern, 0)
                .dropWhile { it.trim().isBlank() }
            totalProcessor.mapIndexed { index, processor ->
                CodecUtils.md5(processor).let { md5 ->
                    // four characters around the middle, shifted by the processor index
                    md5.substring(md5.length / 2 - 2 + index, md5.length / 2 + 2 + index)
                }
            }
        }
        // Only trailing lines mentioning "serial" are dropped before hashing, and the last six
        // characters are kept.
        val serialSuffixString = CodecUtils.md5(
            miscellaneousPart.dropLastWhile { it.contains("serial", true) }
                .joinToString("")
        ).let { md5 -> md5.substring(md5.length - 6, md5.length) }
        val fingerprintString = run {
            CodecUtils.md5("$buildFingerprint").slice(9..24)
        }
        // Result: six characters, then four per processor, then six, then sixteen from the
        // fingerprint hash (slice 9..24), joined with "-" and upper-cased.
        listOf(hardwareString, *processorString.toTypedArray(), serialSuffixString, fingerprintString)
            .joinToString("-").uppercase()
    }

    private val serialNumber: String by lazy {
        val cpuInfo = CpuInfoHolder.getCpuInfo()

        val cpuInfoSplit = cpuInfo.split(Pattern.compile("\n+"))
        val serialNumberString = cpuInfoSplit.find { it.contains("Serial", true) }
            ?.split(":")?.get(1)
        val serialNumberSet = serialNumberString?.toSet()?.size ?: 0

        // a serial made of at most two distinct characters counts as absent
        if (serialNumberSet <= 2) {
            ""
        } else {
            CodecUtils.md5(cpuInfoSplit.joinToString("")).uppercase()
        }
    }

}
