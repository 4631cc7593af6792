/*
 * Implements TvAuthService and is registered with ARouter under /auth/service/auth, so lookups of
 * that path get this class.
 */
package com.xyz.module.auth

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.xyz.module.authapi.TvAuthService

@Route(path = "/auth/service/auth")
class TvAuthServiceImpl : TvAuthService {
    override fun init(context: Context?) {
    }
}
