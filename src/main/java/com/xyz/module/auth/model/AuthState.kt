package com.xyz.module.auth.model

/**
 * Outcome of checking a login session (AuthManager.checkState and the SDK results); stateCode is
 * what the login presenters report and put into the SvcException they raise for a refusal.
 */
enum class AuthState(val stateCode: String) {
    OK("N000000"),
    EXPIRED("E100020"),
    NOT_MATCH("E200001"),
    TB_AU_NET_ERR("E100086"),
    TB_AU_SERVER_ERR("E100407"),
    TB_USER_PW_ERR("E100601"),
    TB_LOGIN_REPEAT("E100607"),
    TB_USER_BAN("E100022"),
    UNKNOWN_STATE_ERR("E100087")
}
