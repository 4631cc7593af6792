/*
 * Shows an upgrade prompt, opened by route, that installs an already-downloaded APK or starts a
 * download when its button is pressed. launchPath packs an Upgrade into route extras, and onCreate
 * reads them back into the autowired fields. The button label depends on whether the APK path
 * exists. A countdown on the button presses it automatically after ten seconds unless the user
 * pressed it first. Back is ignored for forced upgrades.
 */
package com.xyz.module.support.upgrade

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.xyz.base.utils.AppUtils2
import com.xyz.module.support.R

import java.io.File

@Route(
    path = "/support/page/tv/upgrade/upgrade_prompt",
    extras = -1
)
class TvUpgradePromptActivity : AppCompatActivity() {
    companion object {

        fun launch(upgrade: Upgrade, apkFile: File, layoutRes: Int?) {
            launchPath(upgrade, apkFile.canonicalPath, layoutRes)
        }

        /**
         * cancelable is the inverse of isForce. A null layoutRes is sent as -1, which onCreate
         * replaces with the default layout. FLAG_ACTIVITY_NEW_TASK lets this start from a context
         * that is not an activity.
         */
        fun launchPath(upgrade: Upgrade, apkFile: String, layoutRes: Int?) {
            ARouter.getInstance().build("/support/page/tv/upgrade/upgrade_prompt")
                .withLong("versionCode", upgrade.versionCode)
                .withString("versionName", upgrade.versionName)
                .withString("versionDesc", upgrade.description)
                .withString("apkFile", apkFile)
                .withString("url", upgrade.url)
                .withString("md5Checksum", upgrade.md5)
                .withBoolean("cancelable", !upgrade.isForce)
                .withInt("layoutRes", layoutRes ?: -1)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .navigation()
        }
    }

    lateinit var upgradeLogView: TextView
    lateinit var versionInfoView: TextView
    lateinit var upgradeButton: Button
    /**
     * Set by the click listener and read by the countdown, which then stops and restores the plain
     * label.
     */
    private var clicked = false


    @Autowired(name = "md5Checksum")
    @JvmField
    var md5Checksum : String? = null

    @Autowired(name = "versionCode")
    @JvmField
    var versionCode: Long = -1L

    @Autowired(name = "versionName")
    @JvmField
    var versionName: String = ""

    @Autowired(name = "versionDesc")
    @JvmField
    var versionDesc: String = ""

    @Autowired(name = "url")
    @JvmField
    var url = ""

    @Autowired(name = "cancelable")
    @JvmField
    var cancelable = true

    @Autowired(name = "apkFile")
    @JvmField
    var apkFile: String = ""

    @Autowired(name = "layoutRes")
    @JvmField
    var layoutRes: Int = -1


    /**
     * When cancelable is false, back does nothing, so a forced upgrade keeps the prompt on screen.
     */
    override fun onBackPressed() {
        if (cancelable) {
            super.onBackPressed()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any autowired field is read; otherwise the fields keep their defaults.
        ARouter.getInstance().inject(this)
        // Any value of zero or below, including the -1 sent for a null layoutRes, selects the
        // default layout. A custom layout must still contain the three view ids looked up below.
        val layoutRes = if (layoutRes <= 0) R.layout.upgrade_tips_layout else layoutRes
        setContentView(layoutRes)
        upgradeLogView = findViewById(R.id.tv_upgrade_log)
        versionInfoView = findViewById(R.id.tv_ver_info)
        upgradeButton = findViewById(R.id.btn_upgrade)
        upgradeLogView.text = (versionDesc)
        versionInfoView.text = ("$versionName    $versionCode")
        try {
            upgradeButton.text = if (File(apkFile).exists()) {
                getString(R.string.install)
            } else {
                getString(R.string.upgrade)
            }
        } catch (e: Exception) {
        }

        upgradeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clicked = true
                try {
                    // The install branch leaves the activity open, while the download branch
                    // finishes it.
                    if (File(apkFile).exists()) {
                        AppUtils2.installApkFromPath(
                            this@TvUpgradePromptActivity,
                            apkFile,
                            false
                        )
                    } else {
                        UpgradeManager.startDownload(url, md5Checksum)
                        finish()
                    }
                } catch (e: Exception) {

                }
            }

        })


        val button = upgradeButton
        button.postDelayed(Runnable {
            if (!button.isFocused) {
                button.requestFocus()
            }
        },100)

        // The tag keeps the original label so each tick rebuilds the text instead of appending to
        // it.
        button.tag = button.text
        // Counts down once per second on the button, then clicks it.
        button.post(object : Runnable {
            private var elapsed = 0
            private val limit = 10

            override fun run() {
                if (clicked) {
                    button.text = "${button.tag}"
                    return
                }
                // Shows "(10)" first and counts down once per second. On the tick where elapsed
                // reaches 10, it shows "(0)" and clicks instead of rescheduling, about ten seconds
                // after start.
                button.text = "${button.tag}(" + (limit - elapsed) + ")"
                if (elapsed >= limit) {
                    button.callOnClick()
                } else {
                    button.postDelayed(this, 1000L)
                    ++elapsed
                }
            }
        })
    }
}
