package com.xyz.module.play.core

/**
 * 播放器参数配置。
 */
interface PlayerOptions {

    /**
     * Empty companion object, so extension members can be declared on PlayerOptions.
     */
    companion object

    /**
     * 返回指定键的值。
     *
     * @param key 参数键
     */
    fun getInteger(key: String): Int

    fun getString(key: String): String
}
