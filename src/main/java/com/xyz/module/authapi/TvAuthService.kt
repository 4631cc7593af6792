/*
 * Declares an ARouter provider interface for TV authentication, with no members of its own.
 */
package com.xyz.module.authapi

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * TV认证相关的Service。
 */
interface TvAuthService : IProvider {

    companion object
}
