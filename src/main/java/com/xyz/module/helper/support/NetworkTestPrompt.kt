/*
 * Counts event calls in a sliding time window and, once enough fall inside it, shows a bottom
 * popup over the anchor's window that offers to open the inspection tool. recordAndMaybeShow feeds
 * showPrompt, which is gated by two stored preference flags: a "not today" timestamp and a "not in
 * this process" pid. Each dismissal of the popup stores the current pid, so after one dismissal
 * the prompt stays hidden for the rest of the process. A main-looper handler owns the auto-dismiss
 * timer, and the popup holds the payload handed to the test tool.
 */
package com.xyz.module.helper.support

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.content.res.ResourcesCompat
import cn.trinea.android.common.util.PreferencesUtils
import com.xyz.base.tvwidget.focusable.FocusableItemContainer
import com.xyz.base.utils.Logger
import java.util.Calendar
import java.util.Date
import kotlin.math.roundToInt

/**
 * 网络测试提示辅助类。
 */
class NetworkTestPrompt(private val anchor: View) {

    /**
     * Created on first access, using the anchor's context.
     */
    private val popup by lazy { PromptWindow(anchor.context) }
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Call times in ms; entries inside the window are removed once they trigger the prompt.
     */
    private val timestamps = mutableListOf<Long>()

    /**
     * 记录事件触发，并弹出提示。
     *
     * @param payload 测试用附加数据
     * @param showDuration 展示时长
     * @param timesInWindow 触发次数
     * @param timeWindow 时长
     */
    fun recordAndMaybeShow(
        payload: String? = null,
        showDuration: Long = -1,
        timesInWindow: Int = 5,
        timeWindow: Long = DateUtils.MINUTE_IN_MILLIS
    ) {
        val current = System.currentTimeMillis()
        timestamps.add(current)
        val temp = timestamps.toMutableList()
        // Keeps times no more than timeWindow before now; with 60000 ms, a call at 0 s still
        // counts when the fifth call comes at 40 s, but not when it comes at 61 s.
        temp.removeAll { current - it > timeWindow }
        if (temp.size >= timesInWindow) {
            // Consumes the counted calls, so the next trigger needs a fresh set of timesInWindow
            // calls, even when the popup is already showing.
            timestamps.removeAll { it in temp }
            if (popup.isShowing.not()) {
                showPrompt(payload, showDuration)
            }
        }
    }

    /**
     * 隐藏提示窗口。
     */
    fun dismissPrompt() {
        handler.removeCallbacksAndMessages(null)
        popup.dismiss()
        popup.setPayload(null)
    }

    /**
     * 弹出提示。
     *
     * @param payload 测试辅助数据
     * @param showDuration 展示时长
     */
    fun showPrompt(payload: String?, showDuration: Long) {
        if (isDontRemindToday()) {
            Logger.warn("Don not remind today, not show.")
            return
        }
        if (isDontRemindProcess()) {
            Logger.warn("Don not remind in this process, not show.")
            return
        }
        // Cancels any pending auto-dismiss left from an earlier show.
        handler.removeCallbacksAndMessages(null)
        // A duration of 0 shows nothing, a negative one (the default -1) shows with no timer, and
        // a positive one dismisses after that many ms.
        if (showDuration == 0L) {
            return
        }
        // Set before showing so the go-test button can read it.
        popup.setPayload(payload)
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
        if (showDuration > 0) {
            handler.postDelayed({ dismissPrompt() }, showDuration)
        }
    }

    /**
     * 是否当前进程不再提示。
     */
    private fun isDontRemindProcess(): Boolean {
        // A stored -1, written when the flag is cleared, never matches a real pid.
        return android.os.Process
            .myPid() == PreferencesUtils.getInt(anchor.context, "proc_of_dont_remind")
    }

    /**
     * 是否当天不再提示。
     */
    private fun isDontRemindToday(): Boolean {
        // Same calendar day in the default time zone, compared by year and day of year. Example: a
        // stamp set at 23:59 no longer blocks at 00:01 the next day. A value of 0 or less means no
        // stamp was set.
        val calendar = Calendar.getInstance()
        val t = getDontRemindTime()
        return if (t > 0) {
            val now = System.currentTimeMillis()
            calendar.time = Date(now)
            val year1 = calendar.get(Calendar.YEAR)
            val day1 = calendar.get(Calendar.DAY_OF_YEAR)
            calendar.time = Date(t)
            val year2 = calendar.get(Calendar.YEAR)
            val day2 = calendar.get(Calendar.DAY_OF_YEAR)
            Logger.debug("Compare day >>> day1: $day1, day2: $day2")
            year1 == year2 && day1 == day2
        } else {
            false
        }
    }

    /**
     * 返回上一次今日不再提醒的时间。
     *
     * @return 时间戳
     */
    private fun getDontRemindTime(): Long {
        // Wall-clock ms stored by saveDontRemindTime.
        return PreferencesUtils.getLong(anchor.context, "t_of_dont_remind")
    }

    /**
     * 保存当前进程是否不再提醒。
     *
     * @param dontRemind 不再提醒
     */
    private fun saveDontRemindProcess(dontRemind: Boolean) {
        // Stores the current pid, or -1 to clear the flag.
        PreferencesUtils.putInt(
            anchor.context,
            "proc_of_dont_remind",
            if (dontRemind) android.os.Process.myPid() else -1
        )
    }

    /**
     * 保存今日不再提醒的时间。
     *
     * @param dontRemind 当前时间戳
     */
    private fun saveDontRemindTime(dontRemind: Long) {
        PreferencesUtils.putLong(anchor.context, "t_of_dont_remind", dontRemind)
    }

    /**
     * Inner class so its listeners can call the outer class's save methods.
     */
    private inner class PromptWindow(context: Context) : PopupWindow(context) {

        private var payload: String? = null

        init {
            contentView = LayoutInflater.from(context)
                .inflate(R.layout.win_network_test_prompt, null)
            setBackgroundDrawable(
                ResourcesCompat.getDrawable(
                    context.resources,
                    android.R.color.transparent,
                    context.theme
                )
            )
            // Lets the popup take focus so its buttons receive key events.
            isFocusable = true
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = context.resources.getDimension(R.dimen.px320).roundToInt()
            contentView?.run {
                // dismiss() does not clear payload (only dismissPrompt does), so getPayload still
                // returns it after the popup closes.
                findViewById<FocusableItemContainer>(R.id.btn_go_test)?.setOnClickListener {
                    dismiss()
                    InspectionHelper.openInspection(it.context, testPayload = getPayload())
                }
            }
            contentView?.run {
                findViewById<FocusableItemContainer>(R.id.fic_set_dont_remind)?.setOnClickListener {
                    // Saves the day stamp; the following dismiss also stores the pid, so both
                    // flags end up set.
                    saveDontRemindTime(System.currentTimeMillis())
                    dismiss()
                }
            }
            // Runs on every dismissal: timer, button or back key.
            setOnDismissListener {
                saveDontRemindProcess(true)
            }
        }

        /**
         * 返回测试辅助数据。
         *
         * @return 数据
         */
        fun getPayload(): String? {
            return payload
        }

        /**
         * 设置测试辅助数据。
         *
         * @param data 辅助数据
         */
        fun setPayload(data: String?) {
            payload = data
        }
    }
}
