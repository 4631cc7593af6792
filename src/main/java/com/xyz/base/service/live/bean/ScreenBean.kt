package com.xyz.base.service.live.bean

import java.io.Serializable

/**
 * c: channel id
 * p: program name
 * t: time slots, each as [start, end]
 */
data class ScreenBean(
        val c: String?,
        val p: String?,
        val t: List<List<Long>>
) : Serializable
