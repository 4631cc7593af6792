package com.xyz.module.auth.model

/**
 * One subscribed product on the info page: its name and the days left.
 */
class AuthItem {
    var name: String = ""
    var days: Int = 0
}
