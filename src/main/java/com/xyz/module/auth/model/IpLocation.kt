/*
 * Formats an IP lookup bean as "city region country, isp" and exposes the queried address.
 */
package com.xyz.module.auth.model

import com.xyz.base.service.locate.bean.IpApiBean

class IpLocation(private val it: IpApiBean) {
    fun getLocationText(): String {
        return "${it.city} ${it.regionName} ${it.country}, ${it.isp}"
    }

    fun getIp(): String? {
        return it.query
    }
}
