/*
 * Supplies device identifiers: a hash-suffixed device id, a hardware serial and a network MAC
 * address. The device id comes from the telephony device id or ANDROID_ID on phone-like devices.
 * Otherwise it comes from lazyId, which is resolved once per instance from a cached "cpuid" file
 * in the public Documents directory, then the cpuinfo serial, then a sunxi chip id, and is written
 * back to that file when it changes. Most failures are caught and become an empty string or a
 * fallback value.
 */
package com.xyz.base.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils

import java.io.File
import java.net.NetworkInterface
import java.nio.charset.Charset
import java.util.Locale

open class DefaultDeviceIdSource : DeviceIdProvider.DeviceIdSource {

    /**
     * Blank input returns "" with no suffix, so an empty id stays empty; otherwise the first six
     * characters of CodecUtils.md5(str) are appended.
     */
    private fun appendHashSuffix(str: String): String {
        if (str.isBlank()) {
            return ""
        }
        val md5 = CodecUtils.md5(str)
        return str + md5.substring(0, 6)
    }


    /**
     * Computed on first access only; an exception anywhere inside runCatching leaves id as "".
     */
    open val lazyId: String by lazy {
        var id = ""

        runCatching {
            val cache = readCachedFile()
            val resolved = cache ?: run {
                val cpuInfoSerial = readCpuinfoSerial()
                cpuInfoSerial ?: readSunxiChipId()
            } ?: ""
            // persist the resolved id whenever it differs from the cached one
            if (cache != resolved) {
                // With no cache and no hardware id, resolved is "", and writing "" deletes the
                // cache file.
                writeCachedFile(resolved)
            }
            id = resolved
        }

        id
    }

    /**
     * Returns null for a missing, unreadable or empty file, letting lazyId fall through to the
     * hardware sources; whitespace-only content is returned as is.
     */
    private fun readCachedFile(): String? {
        return runCatching {
            val file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "cpuid"
            )
            val readText = file.readText(Charset.defaultCharset())
            if (readText.isEmpty()) {
                null
            } else {
                readText
            }
        }.getOrNull()
    }


    /**
     * Matches the first line whose key before ':' is "serial", ignoring case and spaces, e.g.
     * "Serial : 00ab" gives "00ab"; a matching line without ':' throws on index 1 and yields null.
     */
    private fun readCpuinfoSerial(): String? {
        return runCatching {
            CpuInfoHolder
                .getCpuInfo()
                .split("\n")
                .firstOrNull { it.split(":")[0].trim().lowercase(Locale.getDefault()) == "serial" }
                ?.let { it.split(":")[1].trim() }
        }.getOrNull()
    }

    private fun writeCachedFile(value: String?) {
        runCatching {
            val file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "cpuid"
            )
            // Null or blank values remove the file rather than being stored.
            if (value.isNullOrBlank()) {
                file.delete()
            } else {
                file.writeText(value, Charset.defaultCharset())
            }
        }.onFailure(Logger::v)
    }

    /**
     * Keeps only lines with exactly one ':'; keys are trimmed but values are not, so "sunxi_chipid
     * : X" yields " X"; an absent key gives null.
     */
    private fun readSunxiChipId(): String? {
        return runCatching {
            val lines = exec("cat /sys/class/sunxi_info/sys_info").split("\n")
            lines.map { it.split(":") }.filter { it.size == 2 }.map { it[0].trim() to it[1] }
                .toMap()["sunxi_chipid"]
        }.getOrNull()
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    override fun getDeviceId2(context: Context?): String {
        var deviceId = if (context == null) {
            lazyId
        } else {
            try {
                // Large screens without a SIM use lazyId; other devices use the telephony id, or
                // ANDROID_ID when it is null.
                if (isLargeScreen(context) && !hasSimCard(context)) {
                    lazyId
                } else {
                    val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    val deviceId1 = tm.deviceId
                    deviceId1 ?: Settings.Secure.getString(
                        context.contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
                }
            } catch (e: Throwable) {
                // Any failure falls back to lazyId, or to ANDROID_ID when lazyId is empty.
                Logger.p(e.message ?: e.javaClass.simpleName)

                var lazyId = lazyId
                if (TextUtils.isEmpty(lazyId)) {
                    lazyId = Settings.Secure.getString(
                        context.contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
                }
                lazyId
            }
        }

        deviceId = appendHashSuffix(deviceId)
        return deviceId
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    override fun getSerial(): String {
        var serial: String? = ""
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Failures of Build.getSerial() are swallowed here, leaving serial empty so
                // ro.serialno is tried next.
                kotlin.runCatching {
                    serial = Build.getSerial()
                }
            } else {
                serial = Build.SERIAL
            }

            if (TextUtils.isEmpty(serial)) {
                serial = SystemPropertiesUtils.getProperty("ro.serialno", "")
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return serial ?: ""
    }

    /**
     * Tries eth0, then wlan0; each byte becomes two uppercase hex digits joined by ':', so bytes
     * 0x0A, 0x1B give "0A:1B". A null hardware address throws inside the try and returns "".
     */
    override fun getMacAddress(): String {
        val interfaceName = "eth0"
        val strBuilder = StringBuilder()
        return try {
            var networkInterface = NetworkInterface.getByName(interfaceName)
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0")
            }
            if (networkInterface == null) {
                return ""
            }
            val addr = networkInterface.hardwareAddress
            for (b in addr) {
                strBuilder.append(String.format("%02X:", b))
            }
            if (strBuilder.isNotEmpty()) {
                strBuilder.deleteCharAt(strBuilder.length - 1)
            }
            strBuilder.toString()
        } catch (e: Throwable) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Any SIM state other than absent or unknown counts as present; errors count as no SIM.
     */
    open fun hasSimCard(context: Context): Boolean {
        return runCatching {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            tm.simState != TelephonyManager.SIM_STATE_ABSENT
                    && tm.simState != TelephonyManager.SIM_STATE_UNKNOWN
        }.getOrDefault(false)
    }

    /**
     * Errors count as a large screen, which, together with hasSimCard returning false, routes
     * getDeviceId2 to lazyId.
     */
    open fun isLargeScreen(context: Context): Boolean {
        return runCatching {
            (context.resources.configuration.screenLayout and
                    Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
        }.getOrDefault(true)
    }
}
