/*
 * Declares the Retrofit call that fetches app details for a set of bundle ids. The response comes
 * wrapped in DATA and RESULT.
 */
package com.xyz.base.service.app.api

import io.reactivex.Flowable

import com.xyz.base.service.app.bean.AppBean
import com.xyz.base.service.security.DATA
import com.xyz.base.service.security.RESULT
import com.xyz.base.utils.CodecUtils

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface AppListApi {
    /**
     * The tag query defaults to the MD5 of bundleIds when that is non-empty, otherwise to the MD5
     * of bundleIds2. For example, an empty bundleIds and a bundleIds2 of "a,b" give a tag of
     * md5("a,b").
     */
    @FormUrlEncoded
    @POST("/api/open/app/getAppListByBundleId.json")
    @Headers("Xyz-Post-Info:true")
    fun getAppListByBundleId(
        @Query("bundleIds") bundleIds: String = "",
        @Field("bundleIds") bundleIds2: String = "",
        @Query("tag") tag: String = CodecUtils.md5(if (bundleIds.isNotEmpty()) bundleIds else bundleIds2)
    ): Flowable<DATA<RESULT<List<AppBean>>>>
}
