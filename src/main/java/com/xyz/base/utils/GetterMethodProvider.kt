/*
 * Looks up SystemProperties.get(String) by reflection on each invocation.
 */
package com.xyz.base.utils

import java.lang.reflect.Method

internal val GetterMethodProvider: () -> Method = {
    Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
}
