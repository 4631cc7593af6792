/*
 * Shows a device information page. Build, app and device identifiers are filled synchronously in
 * onCreate, then two requests fill in network location text and a support QR code image. Request
 * failures are only printed, leaving those views unchanged. Both subscriptions are kept in
 * disposables, which is disposed when the window detaches.
 */
package com.xyz.module.auth.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.app.device.DeviceInfo
import com.xyz.base.service.ServiceManager
import com.xyz.base.utils.AppUtils2
import com.xyz.base.utils.DeviceIdProvider
import com.xyz.module.auth.AuthManager
import com.xyz.module.auth.R
import com.xyz.module.auth.contract.NavigationContract
import com.xyz.module.support.view.XyzButton
import io.reactivex.disposables.CompositeDisposable
import java.util.Date

class BannedActivity : AppCompatActivity() {

    private val disposables by lazy { CompositeDisposable() }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_banned)
        // Date().toString() shows the current time in the default format, fixed at creation.
        findViewById<TextView>(R.id.tv_date).text = Date().toString()
        findViewById<TextView>(R.id.tv_mac).text = DeviceIdProvider.getMacAddress()
        var pckName = packageName
        findViewById<TextView>(R.id.tv_label).text =
            AppUtils2.getAppLabel(this, pckName)
        findViewById<TextView>(R.id.tv_ver_name).text =
            AppUtils2.getVersionName(this, pckName)
        findViewById<TextView>(R.id.tv_ver_code).text =
            AppUtils2.getVersionCode(this, pckName).toString()
        findViewById<TextView>(R.id.tv_dev_tag).text = DeviceInfo.buildFingerprint
        findViewById<TextView>(R.id.tv_rom).text = DeviceInfo.buildVersionInfo
        findViewById<TextView>(R.id.tv_sn).text = DeviceIdProvider.getDeviceId()
        // 加载IP数据信息
        val subscribe = ServiceManager.createIpApi().getIpInfo()
            .compose(RxHelper.defaultTransformer())
            .subscribe({
                // tv_ip gets the query field alone. tv_locale joins city, region and country with
                // spaces, then adds isp and query after commas.
                findViewById<TextView>(R.id.tv_ip).text = it.query
                findViewById<TextView>(R.id.tv_locale).text =
                    "${it.city} ${it.regionName} ${it.country}, ${it.isp}, ${it.query}"
            }, {
                it.printStackTrace()
            })
        disposables.add(subscribe)
        // 加载客服配置
        val subscribe2 = ServiceManager.createAuthApi().getHelpConfig(
            AuthManager.bannedCsCode, AuthManager.bannedCsProduct
        ).map {
            // Only the first result's data is used; Glide loads it as the image source of the QR
            // code view.
            it.result.firstOrNull()?.data
        }.compose(RxHelper.defaultTransformer())
            .subscribe({
                // 加载客服二维码
                if (it != null) {
                    Glide.with(this).load(it).into(
                        findViewById<AppCompatImageView>(R.id.iv_cs_qrcode)
                    )
                }
            }, {
                it.printStackTrace()
            })
        disposables.add(subscribe2)
        findViewById<XyzButton>(R.id.btn_close).setOnClickListener {
            finish()
        }
        findViewById<XyzButton>(R.id.btn_auth).run {
            setOnClickListener {
                // Passes the device_banned string to navigateToStb along with this activity.
                NavigationContract.NAVIGATOR.navigateToStb(
                    this@BannedActivity,
                    getString(R.string.device_banned)
                )
            }
            // Visibility is set once at creation from AuthManager.showAuthBtnInBannedPage; GONE
            // also removes the button from the layout.
            visibility =
                if (AuthManager.showAuthBtnInBannedPage) View.VISIBLE else View.GONE
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels both requests so their callbacks no longer touch the views.
        disposables.dispose()
    }
}
