package com.xyz.module.support.upgrade

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener2
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.service.ServiceManager
import com.xyz.base.utils.AppUtils2
import com.xyz.base.utils.Logger
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.security.MessageDigest

/**
 * Bound by UpgradeManager. Asks the app list service for this package's newest version and
 * downloads its APK; results go to the caller's UpgradeCallback on the main thread.
 */
class UpgradeService : Service() {

    abstract class UpgradeCallback {
        abstract fun onNotNewVersion()
        abstract fun onNotAppOnService()
        abstract fun onDownloadCompleted(file: File)
        abstract fun onNewVersion(upgrade: Upgrade)
    }

    private val disposables = CompositeDisposable()

    inner class UpgradeBinder : Binder() {

        /**
         * Only the entry of this package counts, and only a higher version code than the installed
         * one is a new version. A failed request is only logged.
         */
        fun checkUpgrade(callback: UpgradeCallback) {
            val packageName = packageName
            disposables.add(ServiceManager.createAppApi()
                .getAppListByBundleId(bundleIds = packageName)
                .compose(RxHelper.defaultTransformer())
                .subscribe({ data ->
                    val app = data.data?.result?.firstOrNull { it.bundleId == packageName && it.version != null }
                    if (app == null) {
                        callback.onNotAppOnService()
                    } else {
                        val upgrade = Upgrade.create(app)
                        Logger.info("Upgrade check >>> $upgrade")
                        if (upgrade.versionCode > AppUtils2.getVersionCode(this@UpgradeService, packageName)) {
                            callback.onNewVersion(upgrade)
                        } else {
                            callback.onNotNewVersion()
                        }
                    }
                }, { Logger.warn("Upgrade check failed >>> $it") }))
        }

        /**
         * Downloads into files/upgrade. A file whose MD5 differs from a given checksum is deleted
         * and not handed on.
         */
        fun download(url: String, md5: String?, callback: UpgradeCallback) {
            val dir = File(filesDir, "upgrade").apply { mkdirs() }
            val name = "upgrade.apk"
            File(dir, name).delete()
            DownloadTask.Builder(url, dir)
                .setFilename(name)
                .setPassIfAlreadyCompleted(false)
                .build()
                .enqueue(object : DownloadListener2() {
                    override fun taskStart(task: DownloadTask) {}

                    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
                        val file = task.file
                        if (cause != EndCause.COMPLETED || file == null) {
                            Logger.warn("Download failed >>> $url $cause $realCause")
                        } else if (!md5.isNullOrEmpty() && !md5.equals(fileMd5(file), true)) {
                            Logger.warn("Download md5 mismatch >>> $url, delete(${file.delete()})")
                        } else {
                            callback.onDownloadCompleted(file)
                        }
                    }
                })
        }
    }

    private fun fileMd5(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buf = ByteArray(64 * 1024)
            while (true) {
                val n = input.read(buf)
                if (n < 0) break
                digest.update(buf, 0, n)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    override fun onCreate() {
        super.onCreate()
        // OkDownload's own content provider is not merged into this manifest: give it the context.
        try {
            OkDownload.setSingletonInstance(OkDownload.Builder(applicationContext).build())
        } catch (e: IllegalArgumentException) {
            // already set
        }
    }

    override fun onBind(intent: Intent?): IBinder = UpgradeBinder()

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
