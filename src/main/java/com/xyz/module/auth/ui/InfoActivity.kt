/*
 * Shows a device's identity fields, its app icon and one row per authorized product, with buttons
 * to enter an authorization code or to log in again. initViews wires both buttons, hides them,
 * then calls presenter.load() on an AuthListPresenter that receives this activity as its view. The
 * loaded data reaches the screen through setInfo, showAppIcon, showLoading and showProducts, which
 * only write to lazily bound views. The buttons become usable only once showProducts has run.
 */
package com.xyz.module.auth.ui

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.xyz.base.utils.AppUtils2
import com.xyz.base.utils.Logger
import com.xyz.base.utils.cache.CacheManager
import com.xyz.module.auth.AuthManager
import com.xyz.module.auth.R
import com.xyz.module.auth.account.AuthPresenter
import com.xyz.module.auth.activation.AuthListPresenter
import com.xyz.module.auth.contract.NavigationContract
import com.xyz.module.auth.contract.InfoContract
import com.xyz.module.auth.contract.LoadableContract
import com.xyz.module.auth.model.AuthCategory
import com.xyz.module.auth.model.AuthItem
import sdk.platform.auth.client.api.AuthSdk

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@Route(extras = -1, path = "/auth/page/tv/info")
class InfoActivity : BaseActivity<LoadableContract>(R.layout.activity_info), InfoContract {
    /**
     * Each view is looked up once, on first access, and the result is kept for later calls.
     */
    private val tvId: TextView by lazy { findViewById<TextView>(R.id.tv_id_val) }
    private val tvMac: TextView by lazy { findViewById<TextView>(R.id.tv_mac_val) }
    private val tvSn: TextView by lazy { findViewById<TextView>(R.id.tv_sn_val) }
    private val tvVer: TextView by lazy { findViewById<TextView>(R.id.tv_ver_val) }

    private val ivAppIcon: ImageView by lazy { findViewById<ImageView>(R.id.iv_app_icon) }
    private val llProductInfos: LinearLayout by lazy { findViewById<LinearLayout>(R.id.ll_product_infos) }
    private val pbProductLoading: ProgressBar by lazy { findViewById<ProgressBar>(R.id.pb_product_loading) }

    /*底部的按钮, 暂时取消显示*/
    private val btnInputAuthCode: Button by lazy {
        findViewById<Button>(
            R.id.btn_input_auth_code
        )
    }
    private val btnReLogin: Button by lazy { findViewById<Button>(R.id.btn_re_login) }

    override fun setInfo(info: AuthCategory) {
        // The numeric id is turned into text first; passing an Int straight to setText would be
        // read as a string resource id.
        tvId.text = info.id.toString()
        tvMac.text = info.mac
        tvSn.text = info.sn
        tvVer.text = info.version
    }

    override fun initViews() {
        btnInputAuthCode.setOnClickListener {
            //输入授权码
            NavigationContract.navigateToStb(this@InfoActivity)
        }

        // Logging in again wipes cached data and ends by restarting the app, so it starts again
        // without the previous state.
        btnReLogin.setOnClickListener {
            //重新登录
            val cacheDirectory = cacheDir
            val success = cacheDirectory.deleteRecursively()
            Logger.log("清除应用所有缓存: $success")
            // If deleting the cache directory fails partway, CacheManager.clearAll is used as the
            // fallback cleanup.
            if (!success) {
                CacheManager.clearAll()
                Logger.log("清除应用所有缓存失败, 清除EzCache")
            }
            // The refresh for AuthManager.firstProduct is started before AppUtils2.restartApp,
            // which is the last step of this handler.
            AuthSdk.refreshAuth(AuthManager.firstProduct)
            AppUtils2.restartApp(this@InfoActivity)
        }

        // Both buttons stay hidden until showProducts makes them visible, so neither can be
        // pressed while products are still loading.
        btnInputAuthCode.visibility = View.INVISIBLE
        btnReLogin.visibility = View.INVISIBLE

        presenter.load()
    }

    override fun createPresenter(): LoadableContract =
        AuthListPresenter(this@InfoActivity, this@InfoActivity, AuthPresenter(this@InfoActivity))

    override fun onStart() {
        super.onStart()
    }

    /**
     * Rows are appended and never removed, so a second call adds a second set of rows after the
     * first.
     */
    override fun showProducts(products: List<AuthItem>) {
        for (product in products) {
            // Passing the container with attachToRoot false gives the row the container's layout
            // params, while the actual adding is left to addView below.
            val item = LayoutInflater.from(this@InfoActivity)
                .inflate(R.layout.item_product, llProductInfos, false)

            item.findViewById<TextView>(R.id.tv_product_name).text = product.name
            val c = Calendar.getInstance()
            c.time = Date(System.currentTimeMillis())
            c.add(Calendar.DAY_OF_MONTH, product.days)
            // the formatted end date is computed but not shown
            SimpleDateFormat.getDateInstance().format(c.time)
            // The dates field shows a check mark for every product, whatever its days value.
            item.findViewById<TextView>(R.id.tv_product_dates).text = "√"
            llProductInfos.addView(item)
        }

        /*将底部的按钮暂时显露出来*/
        btnInputAuthCode.visibility = View.VISIBLE
        btnReLogin.visibility = View.VISIBLE
    }

    override fun showAppIcon(drawable: Drawable) {
        ivAppIcon.setImageDrawable(drawable)
    }

    override fun showLoading(isLoading: Boolean, message: CharSequence?) {
        // GONE rather than INVISIBLE takes the progress bar out of the layout once loading ends.
        pbProductLoading.visibility = if (isLoading) View.VISIBLE else View.GONE
    }
}
