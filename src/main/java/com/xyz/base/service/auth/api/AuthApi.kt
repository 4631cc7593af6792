/*
 * Declares the auth operations that callers use: registration, rebinding, several login variants,
 * an online call and help-config lookup, each returning a Flowable of RESULT. AuthApiImpl
 * implements it by wrapping the arguments in request bodies for AuthServiceInner.
 */
package com.xyz.base.service.auth.api

import io.reactivex.Flowable

import com.xyz.base.service.auth.bean.HelpConfig
import com.xyz.base.service.auth.bean.LoginResultBean
import com.xyz.base.service.auth.bean.RegResultBean
import com.xyz.base.service.auth.bean.StbRegResultBean
import com.xyz.base.service.security.RESULT

interface AuthApi {
    fun register(authCode: String): Flowable<RESULT<RegResultBean>>

    fun reBind(passwordOrAuthCode: String): Flowable<RESULT<StbRegResultBean>>

    fun stbRegister(authCode: String, userType: Int = 0): Flowable<RESULT<StbRegResultBean>>

    /**
     * subProductCode defaults to empty, and country and city default to null. Retrofit leaves null
     * query values out of the URL.
     */
    fun login(productCode: String, subProductCode: String = "", country: String? = null, city: String? = null)
            : Flowable<RESULT<LoginResultBean>>

    fun stbTestLogin(productCode: String): Flowable<RESULT<LoginResultBean>>

    fun stbLogin(productCode: String, subProductCode: String = "", country: String? = null, city: String? = null)
            : Flowable<RESULT<LoginResultBean>>

    fun getOnline(): Flowable<RESULT<Any>>

    fun getHelpConfig(queryCode: String, productCode: String): Flowable<RESULT<List<HelpConfig>>>
}
