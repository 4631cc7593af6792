/*
 * Reads metadata from APK archives and installed packages through PackageManager, restarts the
 * app, and installs APKs. Most readers catch failures and return a sentinel instead: an empty
 * string, null or -1. installApk chooses a route from the silent flag and the API level. Silent
 * installs on P and above use a PackageInstaller session, while other installs go through
 * InstallStubActivity or an ACTION_VIEW installer intent. The session route blocks the calling
 * thread on a latch until the result listener releases it.
 */
package com.xyz.base.utils

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

object AppUtils2 {

    /**
     * Returns the first signer's certificate as a hex string. Any failure gives an empty string,
     * including a null archive info hitting !! or an empty signer array.
     */
    fun getApkSignature(context: Context, file: String): String {
        return try {
            val pm = context.packageManager
            val sig: Signature =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // GET_SIGNING_CERTIFICATES fills signingInfo from P onward, while older
                    // releases only fill the deprecated signatures array.
                    val pi = pm.getPackageArchiveInfo(file, PackageManager.GET_SIGNING_CERTIFICATES)
                    pi!!.signingInfo.apkContentsSigners[0]
                } else {
                    @Suppress("DEPRECATION") val pi =
                        pm.getPackageArchiveInfo(file, PackageManager.GET_SIGNATURES)!!
                    pi.signatures[0]
                }
            sig.toCharsString()
        } catch (ex: Throwable) {
            ""
        }
    }

    fun getApkPackageName(context: Context, path: String): String? {
        try {
            val pm = context.packageManager
            // Parses the archive without installing it. Null comes back if parsing fails or
            // applicationInfo is absent.
            val info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES)
            if (info != null) {
                val appInfo = info.applicationInfo
                return appInfo?.packageName
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    fun getApkVersionCode(context: Context, path: String): Long {
        try {
            val pm = context.packageManager
            val packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES)
                ?: return -1
            // Reads the legacy int versionCode, so a long version code loses its upper 32 bits. -1
            // means the archive could not be parsed.
            return packageInfo.versionCode.toLong()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return -1
    }

    fun getAppLabel(context: Context, packageName: String): String {
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = context.packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_ACTIVITIES
            )
        } catch (e: Exception) {
        }
        // A package that is not installed leaves packageInfo null, and a null label also ends in
        // an empty string.
        if (packageInfo?.applicationInfo != null) {
            val label = packageInfo.applicationInfo!!.loadLabel(context.packageManager)?.toString()
                ?: ""
            return label
        }
        return ""
    }

    @Suppress("deprecation")
    fun getLastUpdateTime(context: Context, packageName: String): Long {
        // Unlike the lookups above, nothing is caught here, so an uninstalled package throws
        // NameNotFoundException to the caller.
        val packageInfo: PackageInfo = context.packageManager.getPackageInfo(packageName, 0)
        val time = packageInfo.lastUpdateTime
        return time
    }

    /**
     * 获取应用版本号
     * @param packageName String
     * @return Long
     */
    @SuppressLint("NewApi")
    fun getVersionCode(context: Context, packageName: String): Long {
        try {
            // longVersionCode exists only from P. On older releases the call throws, the Throwable
            // is caught, and the fallback reads the int versionCode. -1 means the package is not
            // installed.
            val pi = context.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            return pi.longVersionCode
        } catch (e: Throwable) {
            try {
                return context.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).versionCode.toLong()
            } catch (e: Throwable) {
                return -1
            }
        }
    }

    /**
     * Exceptions are not caught, so an unknown package name throws to the caller.
     */
    fun getVersionName(context: Context, packageName: String): String {
        return context.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            .versionName
    }

    fun restartApp(context: Context) {
        val launchIntent =
            context.packageManager.getLaunchIntentForPackage(context.packageName)
        // Nothing happens if the package has no launch intent. CLEAR_TASK only works together with
        // NEW_TASK, which also lets a non-activity context start it. The process itself is not
        // killed.
        launchIntent?.let {
            // 使用 FLAG_ACTIVITY_CLEAR_TASK | FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_NEW_TASK 组合
            // 这将清除任务栈中所有Activity并启动新实例
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK) // 添加这个标志
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) // 添加这个标志
            context.startActivity(it)
        }
    }

    /**
     * Streams the file into a full-install session and commits it with a broadcast aimed at
     * InstallResultReceiver. It then waits for the registered listener to store the outcome and
     * count down the latch.
     */
    @TargetApi(21)
    private fun installWithSession(context: Context, file: File): Boolean {
        val pm = context.packageManager
        val pi = pm.packageInstaller

        val sp = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        // Declaring the size up front lets the installer check free space before bytes are
        // written.
        sp.setSize(file.length())
        val sessionId = pi.createSession(sp)
        val session = pi.openSession(sessionId)
        // Set by the listener once the install result broadcast arrives
        val result = Ref.BooleanRef()
        val latch = CountDownLatch(1)
        try {

        val ops = session.openWrite(file.name, 0, file.length())
        val ips = FileInputStream(file)
        // The file is copied in 64 KiB chunks, and read returns -1 at end of stream.
        val buf = ByteArray(1024 * 64)
        while (true) {
            val received = ips.read(buf)
            if (received == -1) break
            ops.write(buf, 0, received)
        }
        // fsync flushes the written bytes to storage before the streams close and the session
        // commits.
        session.fsync(ops)
        ips.close()
        ops.close()

        // The listener is added before commit so that a fast result broadcast still finds it.
        InstallResultReceiver.addListener(InstallResultListener(result, latch))
        // Request code 1 with FLAG_UPDATE_CURRENT makes every install reuse the same
        // PendingIntent.
        val intent =
            PendingIntent.getBroadcast(
                context,
                1,
                Intent(context, InstallResultReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        session.commit(intent.intentSender)
        } catch (e: Throwable) {
            // A failure while writing or committing abandons the session and rethrows, so the
            // latch is never awaited.
            session.abandon()
            throw e
        } finally {
            session.close()
        }
        // Blocks until the listener counts down. The returned flag is whatever the listener
        // stored.
        latch.await()
        return result.element
    }

    fun installApk(context: Context, path: File, silent: Boolean): Boolean {
        Logger.log("install package: %s", path)
        val isInstall = if (silent) {
            // Session installs are used only from P. Earlier releases delegate to the path-based
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                installWithSession(context, path)
            } else {
                installApk(path.absolutePath, context);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Without the unknown-sources permission on O and above, the install is handed to
                // InstallStubActivity with the absolute path, and false is returned immediately.
                if (!context.packageManager.canRequestPackageInstalls()) {
                    val intent = Intent(context, InstallStubActivity::class.java)
                    intent.putExtra("file", path.absolutePath)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                    return false
                }
            }

            val intent = Intent(Intent.ACTION_VIEW)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)

                val contentUri = FileProvider.getUriForFile(
                    context, context.applicationInfo.packageName + ".svc_support",
                    path
                )
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
            } else {
                intent.setDataAndType(
                    Uri.fromFile(path),
                    "application/vnd.android.package-archive"
                )
            }

            // 非活动上下文需要它.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        
            context.startActivity(intent)
            // True only means the system installer was launched, not that installation succeeded.
            true
        }
        Logger.log("install: %s", isInstall.toString())
        return isInstall
    }

    fun installApkFromPath(context: Context, path: String, silent: Boolean): Boolean {
        return installApk(context, File(path), silent)
    }
}
