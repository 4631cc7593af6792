/*
 * Request body for the login calls. It turns the product code into a login parameter through
 * SvcSecManager's get_login_param and writes it as UTF-8 plain text.
 */
package com.xyz.base.service.auth.api

import com.xyz.base.service.security.SvcSecManager

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink

class ProductCodeRequestBody(private val productCode: String) : RequestBody() {

    override fun writeTo(sink: BufferedSink) {
        sink.writeUtf8(
            SvcSecManager.getSvcSec().get_login_param(productCode)
        )
    }

    /**
     * The return type is inferred as MediaType from MediaType.get.
     */
    override fun contentType() = MediaType.get("text/plain")

    override fun toString(): String {
        return "productCode:$productCode"
    }
}
