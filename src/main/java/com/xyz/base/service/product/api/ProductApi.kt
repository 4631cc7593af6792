/*
 * Retrofit GET endpoints keyed by a productKey query parameter, each returning a Flowable of
 * RESULT around a list. All three carry CacheConfig with strategy OnlyCacheTimeout, so they share
 * one caching behaviour.
 */
package com.xyz.base.service.product.api

import com.xyz.base.service.cache.CacheConfig
import com.xyz.base.service.cache.CacheStrategy
import com.xyz.base.service.product.bean.ColumnBean
import com.xyz.base.service.product.bean.FilterParam
import com.xyz.base.service.product.bean.ProductBean
import com.xyz.base.service.security.RESULT

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Query

interface ProductApi {

    /**
     * 产品列表
     */
    @CacheConfig(strategy = CacheStrategy.OnlyCacheTimeout)
    @GET("/productmanage/getProducts.json")
    fun fetchProducts(@Query("productKey") productKey: String): Flowable<RESULT<List<ProductBean>>>

    /**
     * 根据产品获取 CP 列表
     */
    @CacheConfig(strategy = CacheStrategy.OnlyCacheTimeout)
    @GET("/productmanage/getProductCpList.json")
    fun fetchProductCps(@Query("productKey") productKey: String): Flowable<RESULT<List<ColumnBean>>>

    /**
     * Fetches the FilterParam list for one productKey, cached like the two calls above.
     */
    @CacheConfig(strategy = CacheStrategy.OnlyCacheTimeout)
    @GET("/productmanage/getProductPramList.json")
    fun fetchFilterParams(@Query("productKey") productKey: String): Flowable<RESULT<List<FilterParam>>>
}
