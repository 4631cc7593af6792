package com.xyz.base.service.security

import p.b0
import p.h0
import q.d

class EncryptedRequestBody(private val content: String) : h0() {
    override fun b(): b0? {
        return b0.d("text/plain")
    }

    override fun i(sink: d) {
        // Encrypted only when written, so SvcSecManager.init must have run before this body is
        // sent.
        sink.b0(SvcSecManager.getSvcSec().encrypt_requeset(content))
    }

    override fun toString() = "content:$content"
}
