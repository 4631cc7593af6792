/*
 * Copies the extras apkFile, cancelable and layoutRes into the matching fields of a
 * SimpleTvInstallationPromptActivity. An absent extra leaves its field at its current value, so
 * the declared defaults remain.
 */
package com.xyz.module.support.upgrade

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `SimpleTvInstallationPromptActivity$$ARouter$$Autowired`: ISyringe {
    private var serializationService:SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // A target of any other type makes this cast throw ClassCastException.
        val substitute = target as SimpleTvInstallationPromptActivity
        substitute.apkFile = substitute.intent.getStringExtra("apkFile") ?: substitute.apkFile
        substitute.cancelable = substitute.intent.getBooleanExtra("cancelable",substitute.cancelable)
        substitute.layoutRes = substitute.intent.getIntExtra("layoutRes",substitute.layoutRes)

    }
}
