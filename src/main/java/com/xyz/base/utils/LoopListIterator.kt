/*
 * Walks a list with a cursor, and moving past the end wraps to the first element because circular
 * is true and never changed here. Every public mover goes through moveTo. moveTo gets the target
 * element and index from elementAt and updates the cursor only when its flag is true, so passing
 * false peeks without moving. hasNext reports false at the last element, even though next() still
 * wraps.
 */
package com.xyz.base.utils

class LoopListIterator<T>(
    val list: List<T>
) : Iterator<T> {
    private var index = 0
    private var circular: Boolean = true

    /**
     * With an out-of-range index and isNext true, the walk restarts from 0 for step 1, or from
     * lastIndex for step -1. For example, size 3 and index 3 returns element 0 at index 0.
     */
    private fun elementAt(index: Int, step: Int, isNext: Boolean): Pair<T, Int> =
        when (val item = list.getOrNull(index)) {
            null -> when {
                isNext -> this.elementAt(
                    index = if (step == -1) list.lastIndex else 0,
                    step = step,
                    isNext = isNext
                )
                else -> Pair(this.current, this.index)
            }
            else -> Pair(item, index)
        }

    private fun canMove(step: Int, isNext: Boolean): Boolean {
        if (list.isEmpty()) {
            return false
        }
        if (isNext) {
            return true
        }
        val size = list.size
        // For example, index 2 in a 3-element list gives position 3, which is out of range, so
        // hasNext is false.
        val position = this.index + when (step) {
            -1 -> -1
            1  -> 1
            else -> 0
        }
        val result = position in 0 until size
        return result
    }

    private fun moveTo(index: Int, step: Int, isNext: Boolean, withIndex: Boolean): T {
        val result = this.elementAt(index, step, isNext)
        if (withIndex) {
            this.index = result.second
        }
        return result.first
    }

    fun first(isNext: Boolean = true): T =
        this.moveTo(index = 0, step = -1, isNext = this.circular, withIndex = isNext)

    fun last(isNext: Boolean = true): T =
        this.moveTo(index = this.list.lastIndex, step = -1, isNext = this.circular, withIndex = isNext)

    fun next(isNext: Boolean = true): T =
        this.moveTo(index = this.index + 1, step = 1, isNext = this.circular, withIndex = isNext)

    override fun next(): T =
        this.next(true)

    override fun hasNext(): Boolean =
        this.canMoveNext(false)

    fun currentIndex(): Int =
        this.index

    val current: T get() =
        this.list[this.index]

    fun canMoveNext(isNext: Boolean = true): Boolean =
        this.canMove(step = 1, isNext = isNext)

    fun size(): Int {
        return list.size
    }
}
