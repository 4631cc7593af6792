/*
 * Builds an instance of the class an ARouter path resolves to, by reflection, choosing a
 * constructor that fits the given arguments.
 */
package com.callara.vod.ui.holder

import android.content.Context
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.callara.vod.ui.widget.AbstractSettingWindow

object RouteInstanceFactory {
    @Suppress("UNCHECKED_CAST")
    fun <T> createInstance(path: String, vararg args: Any): T {
        val postcard = ARouter.getInstance().build(path).apply {
            // Completion fills in the postcard's destination class. Any exception it throws is
            // swallowed here.
            runCatching { LogisticsCenter.completion(this) }
        }
        val constructors = postcard.destination.constructors
        val argsTypes = args.map { it.javaClass }.toTypedArray()
        // A constructor matches when its parameter count equals the argument count and every
        // parameter type is assignable from the argument's runtime class. For example,
        // createSettingWindow needs a (Context, Target) constructor. first throws
        // NoSuchElementException when no constructor matches.
        val foundCtor = constructors.filter {
            it.parameterTypes.size == argsTypes.size
        }.first {
            val parameterTypes = it.parameterTypes
            parameterTypes.zip(argsTypes).count { (clazz, argType) ->
                clazz.isAssignableFrom(argType)
            } == argsTypes.size
        }
        return foundCtor.newInstance(*args) as T
    }

    fun createSettingWindow(path: String, context: Context, target: AbstractSettingWindow.Target) =
        createInstance<AbstractSettingWindow>(path, context, target)
}
