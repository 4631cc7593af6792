/*
 * Runtime-retained function annotation that tags a method with a SecurityType.
 */
package com.xyz.base.service.security

@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class SecurityAnnotation(val type: SecurityType)
