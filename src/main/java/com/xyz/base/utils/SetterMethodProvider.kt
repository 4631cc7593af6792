/*
 * Looks up SystemProperties.set(String, String) by reflection on each invocation.
 */
package com.xyz.base.utils

import java.lang.reflect.Method

internal val SetterMethodProvider: () -> Method = {
    Class.forName("android.os.SystemProperties").getMethod("set", String::class.java, String::class.java)
}
