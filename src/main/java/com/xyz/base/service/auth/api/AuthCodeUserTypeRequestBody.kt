/*
 * OkHttp request body writing, as UTF-8 text/plain, what encrypt_requeset returns for a string of
 * auCode, MAC address, device id and userType fields.
 */
package com.xyz.base.service.auth.api

import com.xyz.base.service.security.SvcSecManager
import com.xyz.base.utils.DeviceIdProvider

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink

class AuthCodeUserTypeRequestBody(private val authCode: String, private val userType: Int) : RequestBody() {

    /**
     * Fields are joined as key=value pairs with & between them, and their values are read each
     * time the body is written.
     */
    override fun writeTo(sink: BufferedSink) {
        sink.writeUtf8(
            SvcSecManager.getSvcSec().encrypt_requeset(
                "auCode=$authCode&mac=${DeviceIdProvider.getMacAddress()}"
                        + "&sn=${DeviceIdProvider.getDeviceId()}&userType=${userType}"
            )
        )
    }

    override fun contentType(): MediaType = MediaType.get("text/plain")

    override fun toString(): String {
        return "authCode:***, userType:${userType}"
    }
}
