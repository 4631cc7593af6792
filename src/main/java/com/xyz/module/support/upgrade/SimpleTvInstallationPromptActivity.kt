/*
 * Shows a prompt whose button installs an APK that is already on disk. Callers use launch or
 * launchPath, which route by path and put the file path, a cancelable flag and an optional layout
 * into extras. onCreate injects those extras into the fields, then inflates the layout and wires
 * the button.
 */
package com.xyz.module.support.upgrade

import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.xyz.base.utils.AppUtils2
import com.xyz.module.support.R

import java.io.File

@Route(
    path = "/support/page/tv/upgrade/install_prompt",
    extras = -1
)
class SimpleTvInstallationPromptActivity : AppCompatActivity() {
    companion object {
        fun launch(file: File, notCancelable: Boolean, layoutRes: Int?) {
            launchPath(file.absolutePath, notCancelable, layoutRes)
        }

        /**
         * A null layoutRes is sent as -1, which onCreate treats as no custom layout. cancelable is
         * sent inverted, so notCancelable = true gives cancelable = false.
         */
        fun launchPath(file: String, notCancelable: Boolean, layoutRes: Int?) {
            ARouter.getInstance().build("/support/page/tv/upgrade/install_prompt")
                .withString("apkFile", file)
                .withBoolean("cancelable", !notCancelable)
                .withInt ("layoutRes", layoutRes ?: -1)
                .navigation()
        }
    }

    @Autowired(name = "apkFile")
    @JvmField
    var apkFile: String = ""

    @Autowired(name = "cancelable")
    @JvmField
    var cancelable: Boolean = true

    @Autowired(name = "layoutRes")
    @JvmField
    var layoutRes: Int = -1



    /**
     * With cancelable false, back presses are ignored and the prompt stays open.
     */
    override fun onBackPressed() {
        if (cancelable) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run first, because until it does the fields still hold their defaults.
        ARouter.getInstance().inject(this)
        // Any value of zero or below, such as the -1 default, selects install_tips_layout. A
        // custom layout must contain a Button with id btn_install, which the next lines look up.
        val layoutRes = if (layoutRes <= 0) R.layout.install_tips_layout else layoutRes
        setContentView(layoutRes)
        val installButton = findViewById<Button>(R.id.btn_install)
        installButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppUtils2.installApkFromPath(this@SimpleTvInstallationPromptActivity
                        , apkFile
                        , false)
            }

        })


    }
}
