/*
 * Reads Android system properties through the reflected SystemProperties.get; the Method is
 * resolved once on first use and reused afterwards.
 */
package com.xyz.base.utils

import android.annotation.SuppressLint
import java.lang.reflect.Method

object SystemPropertiesUtils {

    private val getterMethodLazy =  lazy(initializer = GetterMethodProvider)
    private val setterMethodLazy =  lazy(initializer = SetterMethodProvider)

    private fun getGetterMethod(): Method = getterMethodLazy.value

    /**
     * Any reflection error, a null result, or an empty value all return defValue; the trailing run
     * handles the empty case.
     */
    @JvmStatic
    @SuppressLint("PrivateApi", "MissingPermission")
    fun getProperty(key: String, defValue: String): String = try {
        getGetterMethod().invoke(null, key) as String? ?: defValue
    } catch (throwable: Throwable) {
        defValue
    }.run { if (length > 0) this else defValue }

}
