/*
 * OkHttp request body writing, as UTF-8 text/plain, what encrypt_requeset returns for a pwd, MAC
 * address and device id string.
 */
package com.xyz.base.service.auth.api

import com.xyz.base.service.security.SvcSecManager
import com.xyz.base.utils.DeviceIdProvider

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink

class PasswordRequestBody(private val passwordOrAuthCode: String) : RequestBody() {
    /**
     * MAC and device id are read on every write, not when the body is built.
     */
    override fun writeTo(sink: BufferedSink) {
        sink.writeUtf8(
            SvcSecManager.getSvcSec().encrypt_requeset(
                "pwd=$passwordOrAuthCode&mac=${DeviceIdProvider.getMacAddress()}&sn=${DeviceIdProvider.getDeviceId()}"
            )
        )
    }

    override fun contentType(): MediaType = MediaType.get("text/plain")

    override fun toString(): String {
        return "pWd:***"
    }
}
