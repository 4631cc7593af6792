package androidx.core.h

import android.view.View
import android.view.ViewGroup

/**
 * A [Sequence] of all children of this [ViewGroup].
 *
 * @see [View.getChildAt] for more info about how to get children from [ViewGroup].
 *
 * @see [ViewGroup.iterator] for an [Iterator] of all children of this [ViewGroup].
 */
fun ViewGroup.children(): Sequence<View> {
    return object : Sequence<View> {
        override fun iterator(): Iterator<View> {
            // Each iterator() call starts a new iterator at index 0, so the sequence can be
            // traversed more than once.
            return this@children.iterator()
        }

    }
}

/**
 * An [Iterator] for [ViewGroup]'s children.
 *
 * @see [View.getChildAt] for more info about how to get children from [ViewGroup].
 *
 * @see [ViewGroup.removeViewAt] if you manipulate views.
 *
 * @see [Iterator] help class to iterate over a collection.
 */
operator fun ViewGroup.iterator(): MutableIterator<View> {
    return object : MutableIterator<View> {
        private var index = 0

        override fun hasNext(): Boolean {
            return index < childCount
        }

        /**
         * @return the child at [index] of this [ViewGroup] and advance forward.
         *
         * @throws IndexOutOfBoundsException When no more children to return.
         */
        override fun next(): View {
            return getChildAt(index++) ?: throw IndexOutOfBoundsException()
        }

        override fun remove() {
            // The index steps back first so the removed child is the one last returned; the next
            // child shifts into that slot and is not skipped.
            removeViewAt(--index)
        }

    }
}
