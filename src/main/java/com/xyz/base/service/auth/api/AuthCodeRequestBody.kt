/*
 * OkHttp request body sending, as UTF-8 text/plain, the string get_register_param builds from the
 * stored auth code.
 */
package com.xyz.base.service.auth.api

import com.xyz.base.service.security.SvcSecManager

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink

class AuthCodeRequestBody(private val authCode: String) : RequestBody() {

    override fun writeTo(sink: BufferedSink) {
        sink.writeUtf8(
            SvcSecManager.getSvcSec().get_register_param(authCode)
        )
    }

    override fun contentType(): MediaType = MediaType.get("text/plain")

    /**
     * Leaves the auth code out of the text.
     */
    override fun toString(): String {
        return "authCode:***"
    }
}
