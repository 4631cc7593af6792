/*
 * Shows an on-screen keyboard popup whose key presses are mirrored into every bound Editable,
 * including the popup's own edt_input field. The key views are collected once at construction.
 * Taps and matching hardware key events then append or delete characters across all bound
 * editables, and OK runs the pending action before dismissing. Call bindEditText before showing,
 * because the popup copies the focused Editable's text into every other one once it appears.
 */
package com.xyz.module.auth.view

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import com.xyz.module.auth.R
import java.util.Locale

/**
 *
 * 描述: 屏幕键盘弹窗，按键输入会同步到所有绑定的输入框
 */

class AuthKeyboardPopup(context: Context) :
	PopupWindow(
		LayoutInflater.from(context)
			.inflate(R.layout.layout_stb_auth_keyborad, null, false),
		WindowManager.LayoutParams.MATCH_PARENT,
		WindowManager.LayoutParams.WRAP_CONTENT,
		true
	) {
	/**
	 * Uses the main looper, so showInWindow can be called from any thread.
	 */
	private val mainHandler: Handler by lazy {
		Handler(
			Looper.getMainLooper()
		)
	}
	/**
	 * Holds the single-character keys found by collectKeys during init; the input, delete and OK
	 * views are excluded.
	 */
	private val pageViews: ArrayList<AppCompatTextView> by lazy { ArrayList<AppCompatTextView>() }

	//	绑定的输入内容集合
	private val editables: MutableSet<Editable> by lazy { LinkedHashSet<Editable>() }

	//	焦点Editable
	private var focusedEditable: Editable? = null

	//	默认提示文字
	private var defaultHint: CharSequence = context.getString(R.string.pls_input)

	/**
	 * Only one action is kept at a time, and a new bind replaces the old one. The first element is
	 * a tag, so clearPendingAction removes the action only when the caller passes the tag that set
	 * it.
	 */
	private var pendingAction: Pair<Any, () -> Unit>? = null

	/**
	 * The set keeps insertion order and ignores duplicates. The focused flag marks the source that
	 * syncTextToAll copies from.
	 */
	private fun addEditable(editable: Editable, isFocused: Boolean = false) {
		editables.add(editable)
		if (isFocused) focusedEditable = editable
	}

	private fun removeEditable(editable: Editable) {
		editables.remove(editable)
		if (focusedEditable == editable) focusedEditable = null
	}

	private fun getHintText(): CharSequence {
		return contentView?.findViewById<AppCompatEditText>(R.id.edt_input)?.hint ?: defaultHint
	}

	/**
	 * An empty hint falls back to the pls_input string, so the display field never ends up with an
	 * empty hint.
	 */
	private fun setHintText(hint: CharSequence) {
		if (hint.isNotEmpty()) {
			contentView?.findViewById<AppCompatEditText>(R.id.edt_input)?.hint = hint
			defaultHint = hint
		} else {
			contentView?.findViewById<AppCompatEditText>(R.id.edt_input)?.hint =
				contentView?.context?.getString(R.string.pls_input)
			defaultHint = contentView?.context?.getString(R.string.pls_input) ?: ""
		}
	}

	/**
	 * Does nothing when no Editable is focused. The text is captured as a String before the loop,
	 * because clearing the focused Editable would otherwise erase the source.
	 */
	private fun syncTextToAll() {
		val syncText = focusedEditable?.toString()
		if (syncText != null) {
			editables.forEach {
				it.clear()
				it.append(syncText)
			}
		}
	}

	fun bindEditText(editText: EditText) {
		addEditable(editText.editableText, true)
		setHintText(editText.hint ?: "")
	}

	fun bindViewClick(view: View) {
		setPendingAction(view) {
			view.callOnClick()
		}
	}

	fun setPendingAction(bindTag: Any, action: (() -> Unit)) {
		pendingAction = Pair(bindTag, action)
	}

	fun unbindEditText(editText: EditText) {
		removeEditable(editText.editableText)
	}

	fun clearPendingAction(bindTag: Any) {
		if (pendingAction?.first == bindTag) {
			pendingAction = null
		}
	}

	/**
	 * Each editable loses its own last character. Empty ones are skipped, so their lengths can
	 * differ afterwards.
	 */
	private fun deleteOneChar() {
		editables.forEach {
			if (it.isNotEmpty()) {
				it.delete(it.lastIndex, it.lastIndex + 1)
			}
		}
	}

	private fun appendChar(char: Char) {
		editables.forEach {
			it.append(char)
		}
	}

	//	收集键盘上的按键视图
	private fun collectKeys(contentLayout: ViewGroup) {
		// Recurses into nested groups; the children are copied to a list before they are iterated.
		contentLayout.children.toList().forEach { child ->
			if (child is ViewGroup) {
				collectKeys(child)
			} else if (child is AppCompatTextView) {
				if (child.id != R.id.edt_input && child.id != R.id.tv_delete && child.id != R.id.tv_ok) {
					pageViews.add(child)
				}
			}
		}
	}

	init {

		// 允许点击外部让窗口关闭
		setOutsideTouchable(true)
		val contentLayout = contentView as ViewGroup
		collectKeys(contentLayout)
		setBackgroundDrawable(
			ResourcesCompat.getDrawable(
				context.resources,
				android.R.color.transparent,
				null
			)
		)
		pageViews.forEach { view ->
			view.setOnClickListener {
				// Each key label must be exactly one character, since single() throws otherwise.
				appendChar(view.text.single())
			}
		}
		contentLayout.findViewById<AppCompatTextView>(R.id.tv_delete)
			.setOnClickListener {
				deleteOneChar()
			}
		contentLayout.findViewById<AppCompatEditText>(R.id.edt_input)
			.let { editText ->
				addEditable(editText.editableText)
				// Keeps the layout's own hint, or uses defaultHint if the layout gives none.
				contentLayout.findViewById<AppCompatEditText>(R.id.edt_input)
					.hint = getHintText()
			}
		contentLayout.findViewById<AppCompatTextView>(R.id.tv_ok)
			.setOnClickListener {
				// The action runs before dismiss, while the bound views are still filled.
				pendingAction?.second?.invoke()
				dismiss()
			}
		// 将按键码映射到文字相同的屏幕按键上
		contentLayout.findViewById<KeyboardLinearLayout>(R.id.ll_keyboard_root)
			.setDispatchKeyEventListener(object : KeyboardLinearLayout.DispatchKeyEventListener {
				// Builds a key-code name from the key's text, for example "a" becomes "KEYCODE_A".
				// A match focuses the key on ACTION_DOWN and clicks it on ACTION_UP. Unmatched
				// keys and other actions return false, so normal dispatch continues.
				override fun onDispatchKeyEvent(dispatchKeyEvent: KeyEvent): Boolean {
					(pageViews + contentLayout.findViewById<AppCompatTextView>(R.id.tv_delete))
						.firstOrNull { it ->
							KeyEvent.keyCodeFromString("KEYCODE_${it.text}".uppercase(Locale.ROOT)) == dispatchKeyEvent.keyCode
						}?.let { view ->
							if (dispatchKeyEvent.action == KeyEvent.ACTION_DOWN) {
								view.requestFocus()
								return true
							} else if (dispatchKeyEvent.action == KeyEvent.ACTION_UP) {
								view.callOnClick()
								return true
							}
						}
					return false
				}
			})
		animationStyle = 0
	}

	fun showIn(activity: Activity) {
		showInWindow(activity.window)
	}

	fun showInWindow(window: Window) {
		// Posting shows the popup on the main thread. The sync runs after showing, so every bound
		// field displays the focused text.
		mainHandler.post {
			showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
			syncTextToAll()
		}
	}
}
