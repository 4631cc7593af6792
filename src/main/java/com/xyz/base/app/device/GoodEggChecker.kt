package com.xyz.base.app.device

import android.content.Context
import com.xyz.base.app.R
import java.lang.ref.WeakReference

object GoodEggChecker {

    private lateinit var appContextRef: WeakReference<Context>

    /**
     * Before init, or once the context is gone, reading it fails, so this is false and every
     * device passes.
     */
    private val isGoodEggEnabled: Boolean
        get() = kotlin.runCatching {
            appContextRef.get()!!.resources.getBoolean(R.bool.enable_check_good_egg)
        }.getOrDefault(false)

    private val goodEggList: Array<String>
        get() = kotlin.runCatching {
            appContextRef.get()!!.resources.getStringArray(R.array.good_egg_list)
        }.getOrDefault(emptyArray())

    fun init(context: Context) {
        appContextRef = WeakReference(context)
    }

    /**
     * Resources are read on each call. The result is true when the check is off or the cpu id is
     * listed.
     */
    fun isGoodEgg(): Boolean {
        return !isGoodEggEnabled || goodEggList.contains(DeviceInfo.cpuId)
    }

}
