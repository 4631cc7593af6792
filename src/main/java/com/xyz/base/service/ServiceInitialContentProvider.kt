/*
 * At app startup the provider's onCreate initializes security, service and API cache managers, in
 * that order, and reports success.
 */
package com.xyz.base.service

import com.xyz.base.app.DefaultContentProvider
import com.xyz.base.service.cache.ApiCacheProxy
import com.xyz.base.service.security.SvcSecManager

/**
 * 启动初始化组件
 */
class ServiceInitialContentProvider : DefaultContentProvider() {

    override fun onCreate(): Boolean {
        context?.let {
            SvcSecManager.init(it)
            ServiceManager.init(it)
            ApiCacheProxy.init(it)
        }
        return true
    }

}
