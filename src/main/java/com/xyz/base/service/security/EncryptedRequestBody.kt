/*
 * Request body sent as text/plain, whose string content is encrypted through the shared SvcSec
 * instance as it is written.
 */
package com.xyz.base.service.security

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

class EncryptedRequestBody(private val content: String) : RequestBody() {
    override fun contentType(): MediaType? {
        return MediaType.parse("text/plain")
    }

    override fun writeTo(sink: BufferedSink) {
        // Encryption happens on each write, so SvcSecManager.init must already have run; otherwise
        // getSvcSec throws.
        sink.writeUtf8(SvcSecManager.getSvcSec().encrypt_requeset(content))
    }

    override fun toString() = "content:$content"
}
