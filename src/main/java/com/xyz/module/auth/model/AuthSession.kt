/*
 * Defines one Serializable view of a login session and its products, so callers need not know
 * whether the data came from a server bean or a LoginResult; the companion factory wraps either
 * source.
 */
package com.xyz.module.auth.model

import com.xyz.aaaservice.bean.LoginResult
import com.xyz.base.service.auth.bean.LoginResultBean
import java.io.Serializable

interface AuthSession : Serializable {

     fun getProducts(): List<AuthProduct>?
     fun getUid(): Int
     fun getExpireTime(): Long

     fun isVip(): Boolean

    interface AuthProduct : Serializable {
         fun getValidDays(): Int
         fun getId(): String
    }

    companion object AuthSessionFactory {
        fun createFromLoginResult(loginResult: LoginResult): AuthSession {
            return LoginResultSession(loginResult)
        }

        fun createFromBean(loginResultBean: LoginResultBean): AuthSession {
            return BeanAuthSession(loginResultBean)
        }
    }
}
