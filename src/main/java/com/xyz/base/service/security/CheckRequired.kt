/*
 * Runtime-retained function annotation carrying a single boolean check flag.
 */
package com.xyz.base.service.security

@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class CheckRequired(val check: Boolean)
