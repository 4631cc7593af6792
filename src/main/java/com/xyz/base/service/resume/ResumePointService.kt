/*
 * Retrofit interface that posts a resume point as form fields to a single endpoint and returns a
 * Flowable of the service result.
 */
package com.xyz.base.service.resume

import com.xyz.base.service.security.RESULT
import com.xyz.base.utils.DeviceIdProvider

import io.reactivex.Flowable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 续播点服务
 */
interface ResumePointService {

    /**
     * Each parameter is sent as a form field under its annotated name. When a caller omits them,
     * userType is sent as 1 and mac is read from DeviceIdProvider at the time of the call.
     */
    @FormUrlEncoded
    @POST("/api/resumePoint/put.json")
    fun putResumePoint(
        @Field("userId") userId: Int,
        @Field("score") score: String,
        @Field("resourceName") resourceName: String,
        @Field("forwardUrl") forwardUrl: String,
        @Field("timePosition") timePosition: Long,
        @Field("posterUrl") posterUrl: String,
        @Field("cpVideoId") cpVideoId: Int,
        @Field("resourceId") resourceId: Int,
        @Field("type") type: Int,
        @Field("cpId") cpId: Int,
        @Field("playStatus") playStatus: Int,
        @Field("duration") duration: Long,
        @Field("userType") userType: Int = 1,
        @Field("sumSeries") sumSeries: Int,
        @Field("currentSeries") currentSeries: Int,
        @Field("watchTime") watchTime: Int,
        @Field("mac") mac: String = DeviceIdProvider.getMacAddress(),
        @Field("sn") sn: String,
        @Field("proCode") proCode: String
    ): Flowable<RESULT<Any?>>

}
