package com.xyz.base.utils

import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** J38: the device id the service calls send, and the store that keeps an id across the app's own storages,
 * and the test build's application (VodTestApp) with its MAC-derived ids. */
@RunWith(RobolectricTestRunner::class)
class DeviceIdTest {

    @Test
    fun deviceIdCarriesItsHashSuffix() {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val id = DeviceIdProvider.getDeviceId(app)
        assertTrue(id, id.length > 6)
        assertEquals(CodecUtils.md5(id.dropLast(6)).substring(0, 6), id.takeLast(6))
    }

    @Test
    fun storedIdIsReadBackByANewStoreOfTheSameName() {
        val app = RuntimeEnvironment.getApplication()
        DeviceIdStore(app, "test_udid").setValue("00aabbccddee1234")
        assertEquals("00aabbccddee1234", DeviceIdStore(app, "test_udid").getValue())
        assertNull(DeviceIdStore(app, "other_udid").getValue())
    }

    @Test
    fun testBuildApplicationDerivesTheDeviceIdFromTheMacAddress() {
        try {
            com.callara.vod.VodTestApp()
            assertEquals(CodecUtils.md5(DeviceIdProvider.getMacAddress()), DeviceIdProvider.getDeviceId(RuntimeEnvironment.getApplication()))
        } finally {
            DeviceIdProvider.setImpl(DefaultDeviceIdSource())
        }
    }

    /** A shell command's output longer than the pipe's buffer is read to its end (exec, used for the chip id). */
    @Test
    fun longCommandOutputIsReadWhole() {
        val output = Executors.newSingleThreadExecutor().submit<String> { exec("seq 1 100000", overPrint = false) }
        assertTrue(output.get(20, TimeUnit.SECONDS).endsWith("\n100000"))
    }
}
