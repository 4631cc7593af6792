package com.xyz.module.auth.model

/**
 * Device and account data shown on the info page: uid, MAC address, device id and app version.
 */
class AuthCategory {
    var id: Int = -1
    var mac: String = ""
    var sn: String = ""
    var version: String = ""
}
