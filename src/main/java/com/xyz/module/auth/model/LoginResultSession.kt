/*
 * Adapts a LoginResult to AuthSession, mapping each ProductInfo to its code and valid days. Expiry
 * and VIP status are fixed at -1 and false here, and a null product array stays null instead of
 * becoming empty.
 */
package com.xyz.module.auth.model

import com.xyz.aaaservice.bean.LoginResult
import com.xyz.aaaservice.bean.ProductInfo

class LoginResultSession(private val loginResult: LoginResult) : AuthSession {
    private class ProductItem(private val productInfo: ProductInfo) : AuthSession.AuthProduct {

        override fun getValidDays(): Int {
            return productInfo.validDays
        }

        override fun getId(): String {
            return productInfo.code
        }
    }

    override fun getProducts(): List<AuthSession.AuthProduct>? {
        return loginResult.productArray?.map { ProductItem(it) }
    }

    override fun getUid(): Int {
        return loginResult.uid
    }

    override fun getExpireTime(): Long {
        return -1L
    }

    override fun isVip(): Boolean {
        return false
    }
}
