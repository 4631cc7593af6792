/*
 * Serializable phone user record whose toString labels it PhoneUser.
 */
package com.xyz.base.service.mobile.bean

import java.io.Serializable

class ResultPhoneDo : Serializable {
    var userAccount: String? = null
    var model: String? = null
    var uuid: String? = null
    var ctime: String? = null
    var id = 0

    /**
     * Quotes each string value, so a null field prints as 'null'.
     */
    override fun toString(): String {
        return "PhoneUser(id=$id, userAccount='$userAccount', model='$model', uuid='$uuid', ctime='$ctime')"
    }


}
