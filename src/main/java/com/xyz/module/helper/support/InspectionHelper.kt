/*
 * Launches the activity that answers the network-inspection action, and builds pipe-joined keys
 * for on-demand playback records. openInspection first calls hasInspectionApp, which runs the same
 * activity query. If anything matches, it queries again, picks a target activity and starts it
 * with an explicit component and two extras. buildVodKey is separate from this launch path.
 */
package com.xyz.module.helper.support

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.xyz.base.utils.Logger

/**
 * 用于打开网络测试工具的帮助类。
 */
object InspectionHelper {

    /**
     * 用竖线拼接多个字串。
     */
    private fun joinFields(vararg fields: Any?): String = fields.joinToString(separator = "|")

    /**
     * 是否有测试app。
     *
     * @param context 上下文
     *
     * @return 是否有
     */
    fun hasInspectionApp(context: Context): Boolean {
        // True when at least one activity resolves the action under MATCH_DEFAULT_ONLY, so only
        // activities that declare the default category count.
        return context.packageManager
            .queryIntentActivities(
                Intent("com.xyz.tester.NETWORK_INSPECTION"),
                PackageManager.MATCH_DEFAULT_ONLY
            ).isNotEmpty()
    }

    /**
     * 为点播记录建立key。
     *
     * @param product 播放内容
     * @param sourceIndex 播放源
     * @param definitionIndex 清晰度
     * @param url 播放地址
     *
     * @return 默认key。
     */
    fun buildVodKey(product: String, sourceIndex: Int, definitionIndex: Int, url: String): String {
        // Field order differs from parameter order, e.g. ("abc", 1, 2, "u") gives vod|abc|u|1|2.
        return joinFields("vod", product, url, sourceIndex, definitionIndex)
    }

    /**
     * 打开检测工具。
     *
     * @param context 上下文
     * @param autoStart 自动开始测试
     * @param testPayload 测试数据
     *
     * @return 是否打开
     */
    fun openInspection(
        context: Context,
        autoStart: Boolean = true,
        testPayload: String? = null
    ): Boolean {
        // 没有测试app，直接跳过。
        if (hasInspectionApp(context).not()) {
            return false
        }
        var state = false
        try {
            val resolveInfos = context.packageManager
                .queryIntentActivities(
                    Intent("com.xyz.tester.NETWORK_INSPECTION"),
                    PackageManager.MATCH_DEFAULT_ONLY
                )
            // An activity in the calling app's own package wins; otherwise the last resolved entry
            // is used.
            var info = resolveInfos.firstOrNull { it.activityInfo.packageName == context.packageName }
            if (info == null) {
                info = resolveInfos.lastOrNull()
            }
            if (info != null) {
                val intent = Intent("com.xyz.tester.NETWORK_INSPECTION")
                intent.putExtra("autoStart", autoStart)
                intent.putExtra("testPayload", testPayload)
                // Setting the component makes the intent explicit, so no chooser is shown even
                // when several apps match.
                intent.component = ComponentName(info.activityInfo.packageName, info.activityInfo.name)
                // Needed because context may be a non-Activity context such as the application
                // context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                state = true
            }
        } catch (e: Exception) {
            // Any exception from the query or startActivity is printed and leaves state false.
            e.printStackTrace()
        }
        Logger.info("Open inspection >>> $state")
        return state
    }
}
