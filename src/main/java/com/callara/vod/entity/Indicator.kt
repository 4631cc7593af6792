/*
 * Plain mutable settings for one paging tab: its label, selection flag, channel, and its size,
 * color, icon and poster layout values. toString prints every field.
 */
package com.callara.vod.entity

/**
 * 分页符
 */
class Indicator{
    /**
     * 分页符显示名称
     */
    var name: String? = null
    /**
     * 分页是否处于选中状态
     */
    var isSelected = false
    var complexType = 0
    var channelId = 0
    var isShowTitle = false

    var childWidth = 0
    var childHeight = 0
    var indicatorSize = 0
    var indicatorColor = ""
    var indicatorIcon = ""
    var isHPoster = false
    /**
     * Defaults to 1f, a square ratio, until a caller sets it.
     */
    var aspectRatio = 1f// 宽高比


    override fun toString() = "Indicator(name=$name, isSelected=$isSelected, complexType=$complexType, isShowTitle=$isShowTitle, channelId=$channelId, childWidth=$childWidth, childHeight=$childHeight, indicatorSize=$indicatorSize, indicatorColor='$indicatorColor', indicatorIcon='$indicatorIcon', isHPoster=$isHPoster, aspectRatio=$aspectRatio)"

}
