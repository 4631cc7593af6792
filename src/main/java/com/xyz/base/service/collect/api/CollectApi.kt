/*
 * Retrofit interface posting a string body to one path.
 */
package com.xyz.base.service.collect.api

import com.xyz.base.service.reporter.bean.ResultBody
import com.xyz.base.service.security.RESULT

import io.reactivex.Flowable

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface CollectApi {
    /**
     * Same path as putData; this variant only adds a static port: 80 request header.
     */
    @Headers("port:80")
    @POST("/api/data/coll/put")
    fun putDataOnPort80(@Body body: String): Flowable<RESULT<ResultBody>>

    @POST("/api/data/coll/put")
    fun putData(@Body body: String): Flowable<RESULT<ResultBody>>
}
