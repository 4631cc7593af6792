/*
 * Initializes the point-on-demand module by taking the application context from whatever Context
 * is passed in and handing it to LiveHostResolver.init, so an Activity passed here is not itself
 * given to the resolver.
 */
package com.xyz.module.vod

import android.content.Context
import com.xyz.base.service.dispatch2.LiveHostResolver

/**
 * 点播模块初始化器
 */
object VodServiceInitializer {

    /**
     * 使用应用上下文初始化主机解析服务
     *
     * @param context Android上下文对象，用于获取应用上下文
     */
    fun initialize(context: Context) {
        val applicationContext = context.applicationContext
        LiveHostResolver.init(applicationContext)
    }
}
