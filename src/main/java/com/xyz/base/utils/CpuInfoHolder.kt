/*
 * Runs exec to read /proc/cpuinfo once, on the first request, and returns that cached text after
 * that.
 */
package com.xyz.base.utils

object CpuInfoHolder {
    private val cpuInfoLazy by lazy {
        exec("cat /proc/cpuinfo", false, false)
    }
    fun getCpuInfo(): String {
        return this.cpuInfoLazy
    }


}
