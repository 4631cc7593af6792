package com.xyz.base.utils

// 扩展函数：判断字符串是否为IP
fun String.isIp(): Boolean = IpValidator.isIp(this)
