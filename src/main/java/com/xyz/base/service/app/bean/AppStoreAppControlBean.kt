/*
 * Serializable settings object for app-store control, with optional nested upgrade-service
 * settings. The nested settings are null unless they are set.
 */
package com.xyz.base.service.app.bean

import java.io.Serializable

class AppStoreAppControlBean : Serializable {
    /**
     * Defaults to 60 * 1000 * 60 = 3,600,000.
     */
    var requestAppControlInterval = 60 * 1000 * 60

    var backdoorPw = false

    var title: String? = null

    var upgradeService: UpgradeServiceBean? = null

    class UpgradeServiceBean : Serializable {
        var enable = false //是否开启应用列表检测
        var silent = false //是否使用静默安装
        var checkList: List<String>? = null
        var initialDelay = 0 // 首次延迟检测的时间
        var interval = 0 //周期检测的时间
    }
}
