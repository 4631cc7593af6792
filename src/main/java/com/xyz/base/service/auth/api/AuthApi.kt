package com.xyz.base.service.auth.api

import com.xyz.base.service.auth.bean.HelpConfig
import com.xyz.base.service.auth.bean.LoginResultBean
import com.xyz.base.service.auth.bean.RegResultBean
import com.xyz.base.service.auth.bean.StbRegResultBean
import com.xyz.base.service.security.RESULT

/**
 * Takes plain strings; AuthApiImpl wraps each into a request body before calling AuthServiceInner.
 */
interface AuthApi {
    fun register(authCode: String): m.a.e<RESULT<RegResultBean>>

    fun reBind(passwordOrAuthCode: String): m.a.e<RESULT<StbRegResultBean>>

    /**
     * Overrides inherit these defaults, so callers going through AuthApi get userType 0 and an
     * empty subProductCode.
     */
    fun stbRegister(authCode: String, userType: Int = 0): m.a.e<RESULT<StbRegResultBean>>

    fun login(productCode: String, subProductCode: String = "", country: String? = null, city: String? = null)
            : m.a.e<RESULT<LoginResultBean>>

    fun stbTestLogin(productCode: String): m.a.e<RESULT<LoginResultBean>>

    fun stbLogin(productCode: String, subProductCode: String = "", country: String? = null, city: String? = null)
            : m.a.e<RESULT<LoginResultBean>>

    fun getOnline(): m.a.e<RESULT<Any>>

    fun getHelpConfig(queryCode: String, productCode: String): m.a.e<RESULT<List<HelpConfig>>>
}
