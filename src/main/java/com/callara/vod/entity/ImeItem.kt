package com.callara.vod.entity

/**
 * ime 的Item
 */
class ImeItem
