package androidx.core.g

import android.util.SparseLongArray

/**
 * An [IntIterator] for [SparseLongArray].
 *
 * @see [nextInt] to iterate over keys of the [SparseLongArray].
 *
 * @see [IntIterator] help class to iterate over a collection.
 */
fun SparseLongArray.keyIterator(): IntIterator {
    return object : IntIterator() {
        private var index = 0

        override fun hasNext(): Boolean {
            // size() is read on every call, so keys added or removed during iteration change where
            // it stops; keys come back in ascending order.
            return index < size()
        }

        /**
         * @return the key at [index] of this [SparseLongArray] and advance forward.
         */
        override fun nextInt(): Int {
            return keyAt(index++)
        }

    }
}
