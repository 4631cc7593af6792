package com.xyz.base.utils.collection

/** The first non-null result of [transform] over the elements with their index, or null. */
inline fun <T, R : Any> List<T>.firstNotNullOfIndexed(transform: (index: Int, T) -> R?): R? {
    forEachIndexed { index, t -> transform(index, t)?.let { return it } }
    return null
}
