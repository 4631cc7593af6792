package com.xyz.module.auth.contract

import com.xyz.base.app.mvp.Model

/**
 * Model holding one code string plus a hint for its input.
 */
interface CodeContract : Model {
    fun getHint(): String
    fun setCode(code: String)
    fun getCode(): String
}
