/*
 * Illegal-state exception carrying a code and an optional JSON-style description, which is
 * localized when the message is built.
 */
package com.xyz.base.service.security

import com.xyz.base.utils.TextUtils2.localize

open class SvcException @JvmOverloads constructor(val code: String, private val description: String?, e: Throwable? = null) :
    IllegalStateException(e) {

    /**
     * The message is always formatted as "[code] description".
     */
    override val message: String
        get() = "[$code] ${getDescription()}"

    fun getDescription() = description.localize()
}
