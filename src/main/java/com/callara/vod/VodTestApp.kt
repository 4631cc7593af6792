/*
 * Test build of VodApp whose device identifiers are MD5 hashes of the MAC address.
 */
package com.callara.vod

import android.content.Context
import com.xyz.base.utils.CodecUtils
import com.xyz.base.utils.DefaultDeviceIdSource
import com.xyz.base.utils.DeviceIdProvider

class VodTestApp: VodApp() {

    /**
     * The init block runs in the constructor, before onCreate, so initBugly already reads
     * identifiers from this source.
     */
    init {
        DeviceIdProvider.setImpl(TestEnvironmentInfo())
    }

    private class TestEnvironmentInfo: DefaultDeviceIdSource() {
        override val lazyId: String
            get() = CodecUtils.md5(super.getMacAddress())

        override fun getDeviceId2(context: Context?): String {
            return CodecUtils.md5(super.getMacAddress())
        }
    }

}
