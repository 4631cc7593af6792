/*
 * Security levels a function can be tagged with via SecurityAnnotation.
 */
package com.xyz.base.service.security

enum class SecurityType {
    NONE,
    COMMON,
    DEVICE_RELATED
}
