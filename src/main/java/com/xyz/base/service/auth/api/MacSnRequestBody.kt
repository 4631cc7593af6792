/*
 * Request body for the online call. It carries only the device MAC and the device id as sn,
 * encrypted through SvcSecManager and written as UTF-8 plain text.
 */
package com.xyz.base.service.auth.api

import com.xyz.base.service.security.SvcSecManager
import com.xyz.base.utils.DeviceIdProvider

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink

class MacSnRequestBody() : RequestBody() {

    /**
     * Built once, on first use by writeTo or toString, and then reused. Every write of this
     * instance therefore sends the same MAC and sn, even if the provider later returns other
     * values.
     */
    private val payload by lazy {
        val deviceIdProvider = DeviceIdProvider
        val mac = deviceIdProvider.getMacAddress()
        val deviceId: String = deviceIdProvider.getDeviceId()
        "mac=$mac&sn=$deviceId"
    }

    /**
     * Encryption still runs on each write; only the plain payload is cached.
     */
    override fun writeTo(sink: BufferedSink) {
        sink.writeUtf8(
            SvcSecManager.getSvcSec().encrypt_requeset(payload)
        )
    }

    override fun contentType(): MediaType = MediaType.get("text/plain")

    override fun toString(): String {
        return "payload: $payload"
    }
}
