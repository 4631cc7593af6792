package com.callara.vod.utils

/**
 * Field access by name, for settings a view keeps private.
 */
object ReflectUtils {

    /**
     * Sets the field [name] declared by the class of [target] or one of its superclasses; returns
     * false when no such field exists or it cannot take [value].
     */
    @JvmStatic
    fun setFieldValue(target: Any, name: String, value: Any?): Boolean {
        var type: Class<*>? = target.javaClass
        while (type != null) {
            try {
                val field = type.getDeclaredField(name)
                field.isAccessible = true
                field.set(target, value)
                return true
            } catch (e: NoSuchFieldException) {
                type = type.superclass
            } catch (e: Exception) {
                return false
            }
        }
        return false
    }
}
