/*
 * Serializable bean holding one interval length, which toString prints.
 */
package com.xyz.base.service.reporter.bean

import java.io.Serializable

class ResultBody : Serializable {

    var intervalLength: Int = 0

    override fun toString(): String {
        return "ResultBody1{" +
                "intervalLength=" + intervalLength +
                '}'.toString()
    }
}
