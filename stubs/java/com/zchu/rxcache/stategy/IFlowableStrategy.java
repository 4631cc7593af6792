// Stand-in for z-chu RxCache's stategy.IFlowableStrategy (see RxCache.java).
package com.zchu.rxcache.stategy;

import com.zchu.rxcache.RxCache;
import com.zchu.rxcache.data.CacheResult;

import java.lang.reflect.Type;

import io.reactivex.Flowable;
import org.reactivestreams.Publisher;

public interface IFlowableStrategy {
    <T> Publisher<CacheResult<T>> flow(RxCache rxCache, String key, Flowable<T> source, Type type);
}
