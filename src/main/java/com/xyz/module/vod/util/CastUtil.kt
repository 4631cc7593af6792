/*
 * Casts a value to reified T with as?, giving null when it isn't a T.
 */
package com.xyz.module.vod.util

inline fun <reified T> cast(o: Any?): T? = o as? T
