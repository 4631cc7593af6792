/*
 * Fills a TvUpgradePromptActivity's fields from its intent extras, one key per field. Absent
 * string, numeric or boolean extras keep the field's current value. md5Checksum is the exception:
 * it is set straight from the extra and so becomes null when the extra is missing.
 */
package com.xyz.module.support.upgrade

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `TvUpgradePromptActivity$$ARouter$$Autowired`: ISyringe {
    private var serializationService:SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // A target of any other type makes this cast throw ClassCastException.
        val substitute = target as TvUpgradePromptActivity
        substitute.versionCode = substitute.intent.getLongExtra("versionCode",substitute.versionCode)
        substitute.versionName = substitute.intent.getStringExtra("versionName") ?: substitute.versionName
        substitute.versionDesc = substitute.intent.getStringExtra("versionDesc") ?: substitute.versionDesc
        substitute.url = substitute.intent.getStringExtra("url") ?: substitute.url
        substitute.md5Checksum = substitute.intent.getStringExtra("md5Checksum")
        substitute.cancelable = substitute.intent.getBooleanExtra("cancelable",substitute.cancelable)
        substitute.apkFile = substitute.intent.getStringExtra("apkFile") ?: substitute.apkFile
        substitute.layoutRes = substitute.intent.getIntExtra("layoutRes",substitute.layoutRes)

    }
}
