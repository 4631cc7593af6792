/*
 * Builds a form-style parameter string, wraps it in an EncryptedRequestBody and passes it to
 * DispatchService, returning that call's Flowable as is.
 */
package com.xyz.base.service.dispatch

import com.xyz.base.service.live.bean.DispatchBean
import com.xyz.base.service.security.EncryptedRequestBody
import com.xyz.base.service.security.RESULT
import com.xyz.base.utils.CodecUtils
import io.reactivex.Flowable

class DispatchRepository(private val liveService: DispatchService) : DispatchApi, DispatchTag {
    override fun getDispatch(
            url: String,
            sn: String,
            ptype: String
    ): Flowable<RESULT<DispatchBean>> {

        // Only url is Base64-encoded; sn and ptype go in as given, so an empty ptype ends the
        // string with "ptype=".
        val postParam: String =
                "url=${CodecUtils.encodeBase64(url)}&sn=$sn&ptype=$ptype"

        val body = EncryptedRequestBody(postParam)

        return liveService.requestDispatch(body)
    }
}
