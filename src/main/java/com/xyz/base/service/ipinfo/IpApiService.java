/*
 * Retrofit endpoint reading /json at the host root into an IpApiBean Flowable, declared with
 * OnlyCacheTimeout caching and CheckRequired check switched off.
 */
package com.xyz.base.service.ipinfo;

import io.reactivex.Flowable;

import com.xyz.base.service.cache.CacheConfig;
import com.xyz.base.service.cache.CacheStrategy;
import com.xyz.base.service.locate.bean.IpApiBean;
import com.xyz.base.service.security.CheckRequired;

import retrofit2.http.GET;

public interface IpApiService {
    @GET("/json")
    @CacheConfig(strategy = CacheStrategy.OnlyCacheTimeout)
    @CheckRequired(check = false)
    Flowable<IpApiBean> getIpInfo();
}
