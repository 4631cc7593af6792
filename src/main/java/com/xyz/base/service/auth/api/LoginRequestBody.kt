/*
 * Request body for getHelpConfig. It encrypts the code, the product and the device MAC as one
 * query-style string through SvcSecManager and writes it as UTF-8 plain text.
 */
package com.xyz.base.service.auth.api

import com.xyz.base.service.security.SvcSecManager
import com.xyz.base.utils.DeviceIdProvider

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink

class LoginRequestBody(private val code: String, private val product: String) : RequestBody() {

    /**
     * The MAC is read on each write. Before encryption the string looks like
     * code=Q&product=P&mac=M.
     */
    override fun writeTo(sink: BufferedSink) {
        sink.writeUtf8(
            SvcSecManager.getSvcSec().encrypt_requeset(
                "code=$code&product=$product&mac=${DeviceIdProvider.getMacAddress()}"
            )
        )
    }

    override fun contentType(): MediaType = MediaType.get("text/plain")

    override fun toString(): String {
        return "code:$code, product:$product"
    }
}
