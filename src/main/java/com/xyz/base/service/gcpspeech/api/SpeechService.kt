/*
 * Retrofit interface for the speech recognize endpoint.
 */
package com.xyz.base.service.gcpspeech.api

import com.xyz.base.service.gcpspeech.bean.SpeechBody
import com.xyz.base.service.gcpspeech.bean.SpeechResult
import io.reactivex.Flowable
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface SpeechService {
    /**
     * The key goes as a query parameter and the SpeechBody as the request body, and the reply
     * arrives as a Flowable.
     */
    @POST("/v1p1beta1/speech:recognize")
    fun recognize(@Query("key") key:String, @Body body: SpeechBody): Flowable<SpeechResult>
}
