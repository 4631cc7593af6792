/*
 * Gives an okhttp Dns a name and orders resolvers by that name's hash.
 */
package com.xyz.base.app.yesapi.httpsdns

import okhttp3.Dns

/**
 * DNS 解析器通用接口
 */
abstract class DnsResolver : Dns, Comparable<DnsResolver> {

    /**
     * 解析器名称
     */
    abstract fun getName(): String

    /**
     * 按解析器名称比较
     */
    override fun compareTo(other: DnsResolver): Int {
        // Descending by name hash: hashes 5 and 9 sort the 9 first.
        return other.getName().hashCode().compareTo(getName().hashCode()) //注意这里的比较顺序
    }
}
