/*
 * A LinearLayout that logs the name of each dispatched key code and offers the event first to an
 * optional listener. The event counts as consumed only when the listener returns true; otherwise
 * the normal LinearLayout dispatch handles it.
 */
package com.xyz.module.auth.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.LinearLayout
import com.xyz.base.utils.Logger

/**
 * 描述: 按键事件先分发给监听器处理，监听器未处理时交给默认分发
 */
class KeyboardLinearLayout @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
	private var dispatchKeyEventListener: DispatchKeyEventListener? = null

	interface DispatchKeyEventListener {
		fun onDispatchKeyEvent(dispatchKeyEvent: KeyEvent): Boolean
	}

	override fun dispatchKeyEvent(event: KeyEvent): Boolean {
		Logger.log(KeyEvent.keyCodeToString(event.keyCode))
		// With no listener set, the null result is not true, so the event goes to super.
		return if (dispatchKeyEventListener?.onDispatchKeyEvent(event) == true) {
			true
		} else {
			super.dispatchKeyEvent(event)
		}
	}

	fun setDispatchKeyEventListener(
		dispatchKeyEventListener:
		DispatchKeyEventListener
	) {
		this.dispatchKeyEventListener = dispatchKeyEventListener
	}
}
