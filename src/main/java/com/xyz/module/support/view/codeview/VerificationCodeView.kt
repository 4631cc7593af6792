/*
 * Turns remote digit key presses into a masked code of up to six digits. onKeyDown appends digits
 * to or trims them from one StringBuilder, and refresh then redraws the six boxes built in init
 * from that builder's length. The listener is called once, on the key press that fills the last
 * box.
 */
package com.xyz.module.support.view.codeview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.widget.LinearLayout
import android.widget.TextView
import com.xyz.module.support.R

/**
 * A row of boxes for a numeric code typed with the remote's digit keys; DEL (or back, while not
 * empty) erases the last digit. The listener hears when every box is filled.
 */
class VerificationCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface InputCompleteListener {
        fun onInputComplete()
    }

    /**
     * This one value sets both how many boxes init builds and the cap on digits in onKeyDown.
     */
    private val length = 6
    private val code = StringBuilder()
    private var listener: InputCompleteListener? = null

    val inputContent: String
        get() = code.toString()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        isFocusable = true
        isFocusableInTouchMode = true
        repeat(length) {
            addView(TextView(context).apply {
                gravity = Gravity.CENTER
                textSize = 24f
                setTextColor(0xFFFFFFFF.toInt())
                setBackgroundResource(R.drawable.shape_icv_et_bg_normal)
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f).apply { setMargins(6, 0, 6, 0) })
        }
        // With the code empty, box 0 gets the focus background (index 0 equals length 0).
        refresh()
    }

    fun setInputCompleteListener(listener: InputCompleteListener?) {
        this.listener = listener
    }

    fun clearInputContent() {
        code.setLength(0)
        refresh()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when {
            // The digit key codes are consecutive, so keyCode - KEYCODE_0 is the digit: KEYCODE_7
            // gives 7. Digit keys are consumed even when the code is full, so extra presses do
            // nothing.
            keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> {
                if (code.length < length) {
                    code.append(keyCode - KeyEvent.KEYCODE_0)
                    refresh()
                    // This fires only on the press that brings the length to six; later digits
                    // fail the length check until one is deleted.
                    if (code.length == length) listener?.onInputComplete()
                }
                return true
            }
            // BACK is taken only while digits remain; with an empty code it falls through to
            // super.
            keyCode == KeyEvent.KEYCODE_DEL || (keyCode == KeyEvent.KEYCODE_BACK && code.isNotEmpty()) -> {
                // DEL on an empty code deletes nothing but still redraws.
                if (code.isNotEmpty()) code.setLength(code.length - 1)
                refresh()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun refresh() {
        for (i in 0 until childCount) {
            (getChildAt(i) as TextView).apply {
                text = if (i < code.length) "*" else ""
                // The box at index code.length is the next to fill. With all six filled, no index
                // matches, so no box is highlighted.
                setBackgroundResource(if (i == code.length) R.drawable.shape_icv_et_bg_focus else R.drawable.shape_icv_et_bg_normal)
            }
        }
    }
}
