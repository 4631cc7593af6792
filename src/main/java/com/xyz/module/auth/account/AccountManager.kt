/*
 * Keeps two persisted identity values for the auth module: a udid and an account record, each in a
 * DeviceIdStore named from the build fingerprint plus a suffix. init must run first, because it
 * stores the application context weakly, installs CachedAccountStore as DeviceIdProvider's
 * implementation and calls SvcSecManager.init. Before init, both stores stay null, so getUdid
 * generates a new value on every call without saving it. saveAccount and setAccountId change the
 * identity and then call SvcSecManager.init again.
 */
package com.xyz.module.auth.account

import android.content.Context
import com.xyz.base.app.device.DeviceInfo
import com.xyz.base.service.security.SvcSecManager
import com.xyz.base.utils.CodecUtils
import com.xyz.base.utils.DefaultDeviceIdSource
import com.xyz.base.utils.DeviceIdProvider
import com.xyz.base.utils.DeviceIdStore
import com.xyz.module.auth.model.StbCredentials
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.UUID

object AccountManager {

  private var contextRef: WeakReference<Context>? = null
  private var udidStorage: DeviceIdStore? = null

  /**
   * Built on first read once a live context exists; while the context is missing or collected it
   * stays null and is retried on each read.
   */
  private var accountStorage: DeviceIdStore? = null
    get() {
      if (field == null) {
        field = contextRef?.get()?.let { DeviceIdStore(it, DeviceInfo.buildFingerprint + "_account") }
      }
      return field
    }

  private fun getUdidStorage(): DeviceIdStore? {
    if (udidStorage == null) {
      udidStorage = contextRef?.get()?.let { DeviceIdStore(it, DeviceInfo.buildFingerprint + "_udid") }
    }
    return udidStorage
  }

  fun getAccount(): StbCredentials? {
    return StbCredentials.parse(accountStorage?.getValue())
  }

  private fun readAccountId(): String? {
    // Returns the text after the last "|" of the stored record, or the whole value when it has no
    // "|".
    return accountStorage?.getValue()?.split("|")?.last()
  }

  private val prefsStoreLazy = lazy { DefaultDeviceIdSource() }
  private val prefsStore get() = prefsStoreLazy.value

  private val cachedStoreLazy = lazy { CachedAccountStore() }
  private val cachedStore get() = cachedStoreLazy.value

  private class CachedAccountStore : DefaultDeviceIdSource() {
    private var cachedId: String? = null
    /**
     * Reports the udid as the second device id, so it is generated and stored on first use.
     */
    override fun getDeviceId2(context: Context?): String {
      return getUdid()
    }

    // Prefers the explicitly set id, then the stored account's id, then the default source
    override fun getMacAddress(): String {
      return (cachedId ?: readAccountId())
      ?.takeIf { it.isNotBlank() }
      ?: super.getMacAddress()
    }

    fun setId(id: String?) {
      cachedId = id
    }
  }

  // Appends the last six characters of the input's hash
  private fun appendHashTail(input: String): String {
    return input + CodecUtils.md5(input).let { it.substring(it.length - 6, it.length) }
  }

  // MAC address without colons (or a placeholder) followed by a hash of a random UUID
  private fun generateUdid(): String {
    return (prefsStore.getMacAddress()
      .replace(":", "")
      .ifBlank { "xxxxxxxxxxxx" } + "${CodecUtils.md5Middle(UUID.randomUUID().toString())}")
      .toLowerCase(Locale.getDefault())
      .let { appendHashTail(it) }
  }

  /**
   * A stored blank value counts as missing, so a new udid is generated and written back; later
   * calls then return the same value while storage exists.
   */
  fun getUdid(): String {
    return getUdidStorage()
      ?.getValue()
      ?.ifBlank { null }
      ?: generateUdid()
        .also { getUdidStorage()?.setValue(it) }
  }

  fun init(context: Context) {
    // Only the application context is kept, weakly, so this singleton does not hold an Activity.
    this.contextRef = WeakReference(context.applicationContext)
    DeviceIdProvider.setImpl(cachedStore)
    SvcSecManager.init(context)
  }

  fun saveAccount(stbAccount: StbCredentials?) {
    // A null account writes an empty string, which replaces the previous record.
    accountStorage?.setValue(stbAccount?.toString() ?: "")
    contextRef?.get()?.let { SvcSecManager.init(it) }
  }

  fun setAccountId(id: String?) {
    cachedStore.setId(id)
    contextRef?.get()?.let { SvcSecManager.init(it) }
  }
}
