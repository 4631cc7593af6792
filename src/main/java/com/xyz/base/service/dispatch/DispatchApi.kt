/*
 * Declares how a dispatch lookup is requested and returned as a Flowable.
 */
package com.xyz.base.service.dispatch

import com.xyz.base.service.live.bean.DispatchBean
import com.xyz.base.service.security.RESULT
import io.reactivex.Flowable

interface DispatchApi {

    /**
     * Callers may omit ptype, which then defaults to an empty string.
     */
    fun getDispatch(
            url: String,
            sn: String,
            ptype: String = ""
    ): Flowable<RESULT<DispatchBean>>
}
