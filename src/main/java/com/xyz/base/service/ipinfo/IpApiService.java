package com.xyz.base.service.ipinfo;

import com.xyz.base.service.cache.CacheConfig;
import com.xyz.base.service.cache.CacheStrategy;
import com.xyz.base.service.locate.bean.IpApiBean;
import com.xyz.base.service.security.CheckRequired;

import s.b0.f;

/**
 * Takes no arguments, and is the only call shown that sets check = false on CheckRequired.
 */
public interface IpApiService {
    @f("/json")
    @CacheConfig(strategy = CacheStrategy.OnlyCacheTimeout)
    @CheckRequired(check = false)
    m.a.e<IpApiBean> getIpInfo();
}
