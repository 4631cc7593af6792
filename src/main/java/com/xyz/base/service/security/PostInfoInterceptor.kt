package com.xyz.base.service.security

import com.xyz.base.app.device.DeviceInfo
import com.xyz.base.utils.DeviceIdProvider
import p.a0
import p.g0
import p.i0

class PostInfoInterceptor : a0 {
    override fun intercept(chain: a0.a) : i0 {
        val originalRequest: g0 = chain.l()
        // Only a case-insensitive "true" enables this; an absent header or any other value passes
        // the request through unchanged.
        val postInfo = originalRequest.e().c("Xyz-Post-Info")?.toBoolean() ?: false
        if (!postInfo) return chain.e(originalRequest)

        // Keys are sent exactly as spelled; userType carries the schema version as text.
        val url = originalRequest.j().p()
                    // `mac` String value: "equipment mac address"
                    .b("mac", DeviceIdProvider.instance.getMacAddress())

                    // `sns` String value:"Machine serial No"
                    .b("sns", DeviceIdProvider.instance.getSerial())

                    //`swv` String value:"Device system version"

                    .b("swv", DeviceInfo.getBuildVersionInfo())

                    // `acode` String value:"Area code"
                    .b("acode", DeviceInfo.getAreaCode())

                    // `manuid` String value:"Manufacturer ID"
                    .b("manuid", DeviceInfo.getManufacturer())

                    // `modutype` String value:"Type module code"
                    .b("modutype", DeviceInfo.getModel())

                    // `hwv` String value:"Hardware version"

                    .b("hwv", DeviceInfo.getDeviceBoardKey())

                    .b("userType", DeviceInfo.getSchemaVersion().toString())
                    .c()

        // Only this rebuilt request continues down the chain; the original is not sent.
        val request = originalRequest.h().o(url).b()
        return chain.e(request)
    }
}
