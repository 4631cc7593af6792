/*
 * Asks the user to allow installs from unknown sources on Android O and later, then installs the
 * APK path given in the "file" extra of the starting intent. It finishes at once if the permission
 * already exists or the SDK is older.
 */
package com.xyz.base.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

class InstallStubActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a settings round trip, the activity just closes and installs nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !packageManager.canRequestPackageInstalls()) {
            // 跳转到系统设置-允许安装来源未定页面，引导用户打开
            startActivityForResult(
                Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse(
                        "package:${packageName}"
                    )
                ), 9009
            )
        } else {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code must match the one passed to startActivityForResult.
        if (requestCode == 9009 && resultCode == Activity.RESULT_OK) {
            val path = intent.getStringExtra("file")
            AppUtils2.installApkFromPath(this, path, false)
        } else {
            // Any other result, including a cancel, shows the failure toast.
            Toast.makeText(this, "Fail to install.", Toast.LENGTH_SHORT).show()
        }
        // Finishes in both branches, so the activity never stays open.
        finish()
    }
}
