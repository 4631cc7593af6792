/*
 * Retrofit declarations for the auth endpoints. Every call posts a ready-made RequestBody, so the
 * payload built by the body classes is sent as it is, while sub, country and city go as query
 * parameters. SecurityAnnotation marks the three login calls DEVICE_RELATED and the rest COMMON.
 * CheckOptional and the Yes-Retry header are set on only some calls.
 */
package com.xyz.base.service.auth.api

import io.reactivex.Flowable

import com.xyz.base.service.auth.bean.HelpConfig
import com.xyz.base.service.auth.bean.LoginResultBean
import com.xyz.base.service.auth.bean.RegResultBean
import com.xyz.base.service.auth.bean.StbRegResultBean
import com.xyz.base.service.cache.CacheConfig
import com.xyz.base.service.cache.CacheStrategy
import com.xyz.base.service.security.CheckOptional
import com.xyz.base.service.security.RESULT
import com.xyz.base.service.security.SecurityAnnotation
import com.xyz.base.service.security.SecurityType

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface AuthServiceInner {
    @SecurityAnnotation(type = SecurityType.COMMON)
    @POST("/api/aaa/auth/svi/register")
    fun stbRegister(@Body cBody: RequestBody): Flowable<RESULT<StbRegResultBean>>

    /**
     * stbLogin and login share the same annotations, header and query parameters and differ only
     * in path. A null country or city is left out of the URL.
     */
    @CheckOptional(check = true)
    @SecurityAnnotation(type = SecurityType.DEVICE_RELATED)
    @POST("/api/aaa/auth/svi/login")
    @Headers("Yes-Retry:0")
    fun stbLogin(@Body cBody: RequestBody, @Query("sub") sub: String, @Query("country") country: String?,
                 @Query("city") city: String?):
            Flowable<RESULT<LoginResultBean>>

    @CheckOptional(check = true)
    @SecurityAnnotation(type = SecurityType.DEVICE_RELATED)
    @POST("/api/aaa/auth/login.json")
    @Headers("Yes-Retry:0")
    fun login(@Body cBody: RequestBody, @Query("sub") sub: String, @Query("country") country: String?, @Query("city") city: String?):
            Flowable<RESULT<LoginResultBean>>

    /**
     * Unlike the other two login calls, the test login sets CheckOptional check to false and takes
     * only the body.
     */
    @CheckOptional(check = false)
    @SecurityAnnotation(type = SecurityType.DEVICE_RELATED)
    @POST("/api/aaa/auth/svi/tlogin")
    @Headers("Yes-Retry:0")
    fun stbTestLogin(@Body cBody: RequestBody): Flowable<RESULT<LoginResultBean>>

    /**
     * Carries CheckOptional check true but no Yes-Retry header, unlike the login calls.
     */
    @CheckOptional(check = true)
    @SecurityAnnotation(type = SecurityType.COMMON)
    @POST("/api/aaa/auth/svi/online")
    fun online(@Body cBody: RequestBody): Flowable<RESULT<Any>>

    /**
     * reBind and register carry only the COMMON security annotation, with no CheckOptional or
     * header.
     */
    @SecurityAnnotation(type = SecurityType.COMMON)
    @POST("/api/aaa/auth/svi/reBind")
    fun reBind(@Body cBody: RequestBody): Flowable<RESULT<StbRegResultBean>>

    @SecurityAnnotation(type = SecurityType.COMMON)
    @POST("/api/aaa/auth/r.json")
    fun register(@Body cBody: RequestBody): Flowable<RESULT<RegResultBean>>

    /**
     * The only call here with a CacheConfig, which uses the OnlyCacheTimeout strategy.
     */
    @CacheConfig(strategy = CacheStrategy.OnlyCacheTimeout)
    @SecurityAnnotation(type = SecurityType.COMMON)
    @POST("/api/aaa/help/getconfig.json")
    @Headers("Yes-Retry:0")
    fun getHelpConfig(@Body cBody: RequestBody): Flowable<RESULT<List<HelpConfig>>>
}
