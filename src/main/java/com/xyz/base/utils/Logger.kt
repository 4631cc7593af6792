package com.xyz.base.utils

import android.util.Log

/**
 * The app's log. Every level writes to android.util.Log under the caller's class name; debug and verbose lines only
 * while debug output is enabled. A message with arguments is formatted with String.format.
 */
object Logger {

    private const val TAG = "Xyz"

    @Volatile
    private var debugEnabled = true

    @JvmStatic
    fun setDebugEnabled(enabled: Boolean) {
        debugEnabled = enabled
    }

    /** Whether debug output is on (LoggingInterceptor copies bodies only then). */
    object LogConfig {
        @JvmStatic fun isEnabled() = debugEnabled
    }

    private fun write(priority: Int, msg: Any?, args: Array<out Any?>) {
        if (!debugEnabled && priority < Log.INFO) return
        val text = when {
            msg is Throwable -> Log.getStackTraceString(msg)
            args.isNotEmpty() -> String.format(msg.toString(), *args)
            else -> msg.toString()
        }
        Log.println(priority, tag(), text)
    }

    private fun tag(): String {
        val caller = Throwable().stackTrace.firstOrNull { it.className != Logger::class.java.name }
        return caller?.className?.substringAfterLast('.')?.substringBefore('$') ?: TAG
    }

    @JvmStatic fun v(msg: Any? = "", vararg args: Any?) = write(Log.VERBOSE, msg, args)
    @JvmStatic fun verbose(msg: Any? = "", vararg args: Any?) = write(Log.VERBOSE, msg, args)
    @JvmStatic fun verboseFormat(msg: Any? = "", vararg args: Any?) = write(Log.VERBOSE, msg, args)
    @JvmStatic fun trace(msg: Any? = "", vararg args: Any?) = write(Log.VERBOSE, msg, args)
    @JvmStatic fun d(msg: Any? = "", vararg args: Any?) = write(Log.DEBUG, msg, args)
    @JvmStatic fun debug(msg: Any? = "", vararg args: Any?) = write(Log.DEBUG, msg, args)
    @JvmStatic fun logDebug(msg: Any? = "", vararg args: Any?) = write(Log.DEBUG, msg, args)
    @JvmStatic fun dump(msg: Any? = "", vararg args: Any?) = write(Log.DEBUG, msg, args)
    @JvmStatic fun j(msg: Any? = "", vararg args: Any?) = write(Log.DEBUG, msg, args)
    @JvmStatic fun p(msg: Any? = "", vararg args: Any?) = write(Log.DEBUG, msg, args)
    @JvmStatic fun log(msg: Any? = "", vararg args: Any?) = write(Log.DEBUG, msg, args)
    @JvmStatic fun logFormat(msg: Any? = "", vararg args: Any?) = write(Log.DEBUG, msg, args)
    @JvmStatic fun logf(msg: Any? = "", vararg args: Any?) = write(Log.DEBUG, msg, args)
    @JvmStatic fun print(msg: Any? = "", vararg args: Any?) = write(Log.DEBUG, msg, args)
    @JvmStatic fun i(msg: Any? = "", vararg args: Any?) = write(Log.INFO, msg, args)
    @JvmStatic fun info(msg: Any? = "", vararg args: Any?) = write(Log.INFO, msg, args)
    @JvmStatic fun message(msg: Any? = "", vararg args: Any?) = write(Log.INFO, msg, args)
    @JvmStatic fun notice(msg: Any? = "", vararg args: Any?) = write(Log.INFO, msg, args)
    @JvmStatic fun w(msg: Any? = "", vararg args: Any?) = write(Log.WARN, msg, args)
    @JvmStatic fun warn(msg: Any? = "", vararg args: Any?) = write(Log.WARN, msg, args)
    @JvmStatic fun e(msg: Any? = "", vararg args: Any?) = write(Log.ERROR, msg, args)
    @JvmStatic fun error(msg: Any? = "", vararg args: Any?) = write(Log.ERROR, msg, args)
    @JvmStatic fun errorFormat(msg: Any? = "", vararg args: Any?) = write(Log.ERROR, msg, args)
    @JvmStatic fun printError(msg: Any? = "", vararg args: Any?) = write(Log.ERROR, msg, args)
    @JvmStatic fun wtf(msg: Any? = "", vararg args: Any?) = write(Log.ASSERT, msg, args)
}
