/*
 * Sets up the device checker, crash reporting and DNS, in that order, with the provider's context
 * when Android creates this provider.
 */
package com.xyz.base.app

import com.xyz.base.app.crash.CrashReporterHub
import com.xyz.base.app.device.GoodEggChecker
import com.xyz.base.app.yesapi.httpsdns.CompositeDns

class AppInitialContentProvider : DefaultContentProvider() {

    override fun onCreate(): Boolean {
        context?.let {
            GoodEggChecker.init(it)
            CrashReporterHub.init(it)
            CompositeDns.setup(it)
        }
        return true
    }

}
