/*
 * Delegates device id, serial and MAC queries to a replaceable DeviceIdSource. It starts with
 * DefaultDeviceIdSource, and after setImpl every later call goes to the new source.
 */
package com.xyz.base.utils

import android.content.Context

object DeviceIdProvider {
    interface DeviceIdSource {
        fun getDeviceId2(context: Context?): String
        fun getSerial(): String
        fun getMacAddress(): String
    }

    private var impl: DeviceIdSource = DefaultDeviceIdSource()

    fun setImpl(impl: DeviceIdSource) {
        DeviceIdProvider.impl = impl
    }

    /**
     * The default null context selects the source's no-context path.
     */
    fun getDeviceId(context: Context? = null): String {
        return impl.getDeviceId2(context)
    }

    fun getSerial(): String {
        return impl.getSerial()
    }

    fun getMacAddress(): String {
        return impl.getMacAddress()
    }

}
