/*
 * Static helpers for app and device state: a CPU serial read once from CPU info text, permission
 * and manifest meta-data lookups, opening this app's settings page, a foreground-activity check, a
 * reflective window-focus flag change limited to Android P, and a boot-time estimate. The only
 * cached state is the lazily computed serial.
 */
package com.xyz.base.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.view.View

@SuppressLint("PrivateApi")
object AppUtils {
    /**
     * 获取CPU序列号
     * @return CPU序列号
     * 读取失败为""
     */
    @JvmStatic
    val serialNumber by lazy {
        // CPU序列号
        fun getCPUSerial(): String {
            var str: String?
            var strCPU: String
            var serial = ""
            try {
                // Each line is split on ':' and its trimmed, lowercased key is compared with
                // "serial"; for a line "Serial : ABC" the result is "ABC".
                strCPU = CpuInfoHolder.getCpuInfo()
                val cpuInfoList = strCPU.split("\n")
                for (i in cpuInfoList.indices) {
                    str = cpuInfoList[i]
                    val parts = str.split(":")
                    val key = parts[0].trim().toLowerCase()
                    // A "serial" line with no colon makes parts[1] throw; the catch then leaves
                    // the result as "".
                    if (key == "serial") {
                        // 查找到序列号所在行
                        // 提取序列号
                        serial = parts[1].trim()
                        // 去空格
                        break
                    }
                }
            } catch (e: Throwable) {

            }
            return serial
        }
        // Computed on first access and cached for the life of the process.
        return@lazy getCPUSerial()
    }


    /**
     * 是否拥有权限
     */
    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean {
        return context.packageManager.checkPermission(permission, context.packageName) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 获取元数据
     */
    @JvmStatic
    fun getMetaDataString(context: Context, key: String, def: String): String {
        return try {
            val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // Non-string values come back through toString, so an integer 5 becomes "5"; a missing
            // package or meta-data bundle throws, and def is returned.
            applicationInfo.metaData.get(key)?.toString() ?: def
        } catch (e: Throwable) {
            e.printStackTrace()
            def
        }
    }

    /**
     * 打开app详情里的授权页面
     */
    @JvmStatic
    fun openAppSettings(context: Context) {
        // NEW_TASK lets this start from a context that is not an Activity.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.data = Uri.fromParts("package", context.packageName, null)
        context.startActivity(intent)
    }

    /**
     * 判断某个 Activity 是否在前台
     *
     * @param activity 某个界面
     * @return 是否在前台
     */
    @JvmStatic
    fun isCurrentActivity(activity: Activity): Boolean {
        // Compares the class name of the given activity with the top activity of the front task.
        return isTopActivity(activity, activity.javaClass.name)
    }

    /**
     * 通过类名判断是否有xxActivity栈在前台
     *
     * @param context 上下文
     * @param className xxActivity-name, 需完整包名
     * @return 是否在前台显示
     */
    @JvmStatic
    fun isTopActivity(context: Context?, className: String): Boolean {
        if (context == null || TextUtils.isEmpty(className)) {
            return false
        }
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningTaskInfos = activityManager.getRunningTasks(1)
        if (runningTaskInfos != null && runningTaskInfos.size > 0) {
            // A null topActivity gives false.
            return className == runningTaskInfos[0].topActivity?.className
        }
        return false
    }

    /**
     * Android P 上通过反射修改 ViewRootImpl 中 mAttachInfo 的 mHasWindowFocus，修正窗口焦点状态
     */
    @JvmStatic
    fun fixWindowFocus(view: View, focus: Boolean) {
        try {
            // Returns at once on every SDK other than P.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P) return
            val parent = view.parent
            if (parent is View) {
                // Climbs the parents until it reaches one that is not a View, which holds the
                // attach info.
                fixWindowFocus(parent, focus)
            } else if (parent != null) {
                val attachInfo = parent.javaClass.getDeclaredField("mAttachInfo").apply { isAccessible = true }.get(parent)
                val mHasWindowFocus = attachInfo?.javaClass?.getDeclaredField("mHasWindowFocus")?.apply { isAccessible = true }
                val oldValue = mHasWindowFocus?.get(attachInfo)
                mHasWindowFocus?.set(attachInfo, focus)
                val newValue = mHasWindowFocus?.get(attachInfo)
                Logger.info("fixWindowFocusLost >>> $oldValue -> $newValue")
            }
        } catch (e: Exception) {
            Logger.error("fixWindowFocusLost >>> $e")
            e.printStackTrace()
        }
    }

    // 获取开始时间
    @JvmStatic
    fun getBootTimeMillis(): Long {
        // Current wall time minus time since boot gives the wall time at boot: 1,000,000 minus
        // 400,000 gives 600,000. The result moves if the wall clock is changed.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime()
    }
}
