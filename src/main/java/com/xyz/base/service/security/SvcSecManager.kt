/*
 * Holds one process-wide SvcSec instance. init builds it from a MAC address and a serial, falling
 * back to DeviceIdProvider values, plus a lazily built device string, and getSvcSec hands the
 * instance out.
 */
package com.xyz.base.service.security

import android.content.Context
import com.callara.crypt.SvcSec
import com.xyz.base.app.device.DeviceInfo
import com.xyz.base.utils.CodecUtils
import com.xyz.base.utils.DeviceIdProvider
import com.xyz.base.utils.Logger

object SvcSecManager {
    private var svcInstance: SvcSec? = null
    val deviceInfo: String by lazy {
        "$sessionId|${DeviceInfo.buildFingerprint}|${DeviceInfo.buildVersionInfo}|${android.os.Build.VERSION.SDK_INT}"
    }
    /**
     * Built once from the process id and the time of first access, so it stays fixed for this
     * object's lifetime.
     */
    val sessionId: String by lazy {
        CodecUtils.md5Middle(android.os.Process.myPid().toString() + System.currentTimeMillis())
    }

    fun getSvcSec(): SvcSec {
        // Throws NullPointerException until init has run.
        return svcInstance!!
    }

    fun init(context: Context, tmpMAC: String? = null, tmpSN: String? = null) {
        val macAddress = tmpMAC ?: DeviceIdProvider.getMacAddress()
        val serialNumber = tmpSN ?: DeviceIdProvider.getDeviceId(context)
        Logger.log("SvcSec init >>>>>> mac: $macAddress, sn: $serialNumber")
        // Re-initialising deinitialises the previous instance before replacing it.
        svcInstance?.deinit()
        svcInstance = SvcSec(context, macAddress, serialNumber, deviceInfo)
    }
}
