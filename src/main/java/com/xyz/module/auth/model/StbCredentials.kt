/*
 * Holds four credential fields, username, password, auth code and product code, built from a
 * registration result, from separate values, or parsed back from the pipe-joined text that
 * toString produces.
 */
package com.xyz.module.auth.model

import com.xyz.base.service.auth.bean.StbRegResultBean

class StbCredentials private constructor(
    private val username: String,
    private val password: String,
    private val authCode: String,
    private val productCode: String
) {

    companion object {
        fun fromRegResult(result: StbRegResultBean): StbCredentials {
            return StbCredentials(result)
        }
        fun parse(credentials: String?): StbCredentials? {
            if (credentials != null) {
                // Fields sit at pipe-separated positions 0 to 3 and absent positions read as
                // empty, so "u|p||P" gives auth code "" and product "P", while "u|p" yields null
                // because position 3 is missing.
                val parts = credentials.split("|")
                val username = parts.getOrNull(0) ?: ""
                val productKey = parts.getOrNull(3) ?: ""
                if (username.isNotBlank() && productKey.isNotBlank()) {
                    val pwd = parts.getOrNull(1) ?: ""
                    val authCode = parts.getOrNull(2) ?: ""
                    return create(
                        username,
                        pwd,
                        authCode,
                        productKey
                    )
                }
            }
            return null
        }
        fun create(
            username: String,
            password: String,
            authCode: String,
            productCode: String
        ): StbCredentials {
            return StbCredentials(
                username,
                password,
                authCode,
                productCode
            )
        }
    }

    fun getAuthCode(): String {
        return authCode
    }

    fun getPassword(): String {
        return password
    }

    fun getProductCode(): String {
        return productCode
    }

    fun getUsername(): String {
        return username
    }

    /**
     * Joining with "|" in parse's field order lets parse rebuild the object, as long as no field
     * contains a pipe.
     */
    override fun toString(): String {
        return listOf(
            getUsername(),
            getPassword(),
            getAuthCode(),
            getProductCode()
        ).joinToString("|")
    }

    /**
     * A null auCode is stored as an empty string.
     */
    private constructor(bean: StbRegResultBean) : this(
        bean.userAccount,
        bean.userPwd,
        bean.auCode ?: "",
        bean.proCode
    )
}
