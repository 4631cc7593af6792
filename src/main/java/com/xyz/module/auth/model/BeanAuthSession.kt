/*
 * Adapts the server's LoginResultBean to AuthSession, wrapping each valid-days entry as a product.
 */
package com.xyz.module.auth.model

import com.xyz.base.service.auth.bean.LoginResultBean

class BeanAuthSession(private val loginResultBean: LoginResultBean) : AuthSession {
    private class BeanValidDay(private val validDaysBean: LoginResultBean.ValidDaysBean) :
        AuthSession.AuthProduct {
        override fun getValidDays(): Int {
            return validDaysBean.validDays
        }

        override fun getId(): String {
            return validDaysBean.productCode
        }
    }
    override fun getExpireTime(): Long {
        // maxAge arrives as text; a null or non-numeric value gives -1, while "3600" becomes 3600.
        return loginResultBean.maxAge?.toLongOrNull() ?: -1L
    }
    override fun getProducts(): List<AuthSession.AuthProduct>? {
        // A missing list becomes an empty one rather than null.
        return loginResultBean.validDays?.map { BeanValidDay(it) } ?: emptyList()
    }

    override fun getUid(): Int {
        return loginResultBean.userId
    }

    override fun isVip(): Boolean {
        // Only a userRank of exactly "1" counts as VIP.
        return loginResultBean.userRank == "1"
    }
}
