/*
 * A view that inflates the info layout into itself and fills it with device and authorization
 * details.
 */
package com.xyz.module.auth.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.xyz.base.app.device.DeviceInfo
import com.xyz.base.utils.DeviceIdProvider
import com.xyz.module.auth.AuthManager
import com.xyz.module.auth.R
import java.util.Date

class XyzInfoView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
	init {
		LayoutInflater.from(context).inflate(R.layout.view_info, this, true)
	}

	/**
	 * Values refresh on every attach: the current date, AuthManager products joined with commas,
	 * MAC, device id, build fingerprint and version info. Any exception is swallowed. Fields set
	 * before the failure keep their new text, and later ones keep what they showed before.
	 */
	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		try {
			findViewById<AppCompatTextView>(R.id.tv_date).text = Date(System.currentTimeMillis()).toString()
			findViewById<AppCompatTextView>(R.id.tv_prods).text =
				AuthManager.products.joinToString()
			findViewById<AppCompatTextView>(R.id.tv_mac).text = DeviceIdProvider.getMacAddress()
			findViewById<AppCompatTextView>(R.id.tv_dev_sn).text = DeviceIdProvider.getDeviceId(context)
			findViewById<AppCompatTextView>(R.id.tv_dev_tag).text = DeviceInfo.buildFingerprint
			findViewById<AppCompatTextView>(R.id.tv_rom_sw).text = DeviceInfo.buildVersionInfo
		} catch (e: Exception) {
		}

	}
}
