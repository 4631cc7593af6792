/*
 * Retrofit interface that posts a request body to the dispatch endpoint and emits the parsed
 * RESULT<DispatchBean> as a Flowable.
 */
package com.xyz.base.service.dispatch

import com.xyz.base.service.live.bean.DispatchBean
import com.xyz.base.service.security.RESULT
import com.xyz.base.service.security.SecurityAnnotation
import com.xyz.base.service.security.SecurityType
import io.reactivex.Flowable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface DispatchService {

    /**
     * The call is marked DEVICE_RELATED for the security annotation, and its content type is
     * declared as plain UTF-8 text.
     */
    @SecurityAnnotation(type = SecurityType.DEVICE_RELATED)
    @Headers("Content-type:text/plain;charset=UTF-8")
    @POST("/api/p/url/ndispatch")
    fun requestDispatch(@Body body: RequestBody):
            Flowable<RESULT<DispatchBean>>

}
