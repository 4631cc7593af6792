package com.xyz.module.play.core

/**
 * 轨迹信息配置器。
 */
interface TrackInfo {

    /**
     * Empty companion object, so extension members can be declared on TrackInfo.
     */
    companion object

    /**
     * 返回信息内容。
     *
     * @return 内容
     */
    fun getInfoInline(): String

    /**
     * 返回轨道类型。
     *
     * @return 轨道类型
     */
    fun getTrackType(): Int

    /**
     * 返回格式配置。
     *
     * @return 格式信息
     */
    fun getFormat(): PlayerOptions

    /**
     * 返回语言信息。
     *
     * @return 语言信息
     */
    fun getLanguage(): String?
}
