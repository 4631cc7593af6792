package com.xyz.base.service.security

import com.xyz.base.app.device.DeviceInfo
import com.xyz.base.utils.DeviceIdProvider
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class PostInfoInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain) : Response {
        val originalRequest: Request = chain.request()
        // Only a case-insensitive "true" enables this; an absent header or any other value passes
        // the request through unchanged.
        val postInfo = originalRequest.header("Xyz-Post-Info")?.toBoolean() ?: false
        if (!postInfo) return chain.proceed(originalRequest)

        // Keys are sent exactly as spelled; userType carries the schema version as text.
        val url = originalRequest.url().newBuilder()
                    // `mac` String value: "equipment mac address"
                    .addQueryParameter("mac", DeviceIdProvider.getMacAddress())

                    // `sns` String value:"Machine serial No"
                    .addQueryParameter("sns", DeviceIdProvider.getSerial())

                    //`swv` String value:"Device system version"

                    .addQueryParameter("swv", DeviceInfo.buildVersionInfo)

                    // `acode` String value:"Area code"
                    .addQueryParameter("acode", DeviceInfo.areaCode)

                    // `manuid` String value:"Manufacturer ID"
                    .addQueryParameter("manuid", DeviceInfo.manufacturer)

                    // `modutype` String value:"Type module code"
                    .addQueryParameter("modutype", DeviceInfo.model)

                    // `hwv` String value:"Hardware version"

                    .addQueryParameter("hwv", DeviceInfo.deviceBoardKey)

                    .addQueryParameter("userType", DeviceInfo.schemaVersion.toString())
                    .build()

        // Only this rebuilt request continues down the chain; the original is not sent.
        val request = originalRequest.newBuilder().url(url).build()
        return chain.proceed(request)
    }
}
