/*
 * Watches key releases for registered key sequences and calls the registered function when one is
 * completed. Each sequence is stored under the hash of its joined key names, in parallel sparse
 * arrays holding its code string, a rolling input buffer and its function. onKeyEvent appends each
 * released key code to every buffer and compares the result with that sequence's code string.
 */
package com.xyz.module.support.backdoor

import android.util.SparseArray
import android.view.KeyEvent
import android.view.MotionEvent

class BackdoorKeyDetector {

    private val sequenceNames = SparseArray<String>()
    private val sequenceCodes = SparseArray<String>()
    private val sequenceBuffers = SparseArray<StringBuilder>()
    private val sequenceListeners = SparseArray<SequenceListener>()
    private val detectFunctions = SparseArray<(Int) -> Unit>()
    private var tapCount = 0

    fun registerSequence(keys: IntArray, detectFunc: (Int) -> Unit) {
        val codes = StringBuilder()
        val names = StringBuilder()
        keys.forEach {
            codes.append(it)
            names.append(KeyEvent.keyCodeToString(it))
        }

        // Registering the same keys again replaces the earlier entry, because the entry is keyed
        // by the hash of the joined key names.
        val hash = names.toString().hashCode()
        sequenceNames.put(hash, names.toString())
        sequenceCodes.put(hash, codes.toString())
        sequenceBuffers.put(hash, StringBuilder())
        detectFunctions.put(hash, detectFunc)
    }

    fun onKeyEvent(event: KeyEvent) {
        if (event.action == KeyEvent.ACTION_UP) {
            val key = event.keyCode
            for (i in 0 until sequenceCodes.size()) {
                val hash = sequenceCodes.keyAt(i)
                val sequence = sequenceCodes.valueAt(i)
                val buffer = sequenceBuffers.get(hash)

                // Codes are joined as decimal text with no separator, so keys 8 and 9 give the
                // sequence "89", and each buffer grows by the digits of the released key.
                var currentSeq = buffer.append(key).toString()
                if (sequence == currentSeq) {
                    notifyMatched(hash)
                    // The buffer is emptied on a match, so the next attempt starts fresh.
                    buffer.delete(0, buffer.length)
                } else {
                    currentSeq = buffer.toString()
                    // The buffer drops its oldest characters until it is a start of the sequence,
                    // so stray keys before the sequence are skipped. For example, "2019" becomes
                    // "19" for "1920".
                    while (!sequence.startsWith(currentSeq)) {
                        // The loop ends at the latest when the buffer is empty, since every string
                        // starts with the empty string.
                        currentSeq = buffer.deleteCharAt(0).toString()
                    }
                }
            }
        }
    }

    fun onTouchEvent(ev: MotionEvent) {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (isInTapArea(ev.rawX, ev.rawY)) {
                ++tapCount
                if (tapCount == 10) {
                    notifyMatched(0)
                    tapCount = 0
                }

            } else {
                tapCount = 0
            }
        }
    }

    fun clear() {
        sequenceListeners.clear()
        sequenceNames.clear()
        sequenceCodes.clear()
        sequenceBuffers.clear()
        detectFunctions.clear()
    }

    private fun isInTapArea(x: Float, y: Float): Boolean {
        val result = false
        return result
    }

    private fun notifyMatched(hash: Int) {
        sequenceListeners[hash]?.onMatched(hash)
        detectFunctions[hash]?.invoke(hash)
    }

    interface SequenceListener {
        fun onMatched(code: Int)
    }
}
