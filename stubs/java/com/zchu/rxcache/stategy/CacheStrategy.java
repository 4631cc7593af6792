// Stand-in for z-chu RxCache's stategy.CacheStrategy (see RxCache.java): the four plain strategies.
package com.zchu.rxcache.stategy;

import com.zchu.rxcache.CacheTarget;
import com.zchu.rxcache.RxCache;
import com.zchu.rxcache.data.CacheResult;
import com.zchu.rxcache.data.ResultFrom;
import com.zchu.rxcache.RxCacheHelper;

import java.lang.reflect.Type;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import org.reactivestreams.Publisher;

public final class CacheStrategy {
    private CacheStrategy() {}

    /** The cached entry if there is one, else the remote value (saved). */
    public static IFlowableStrategy onlyCache() {
        return new IFlowableStrategy() {
            @Override
            public <T> Publisher<CacheResult<T>> flow(RxCache rxCache, String key, Flowable<T> source, Type type) {
                return RxCacheHelper.<T>loadCache(rxCache, key, type, true)
                        .switchIfEmpty(RxCacheHelper.loadRemote(rxCache, key, source.toObservable(), CacheTarget.MemoryAndDisk, false))
                        .toFlowable(BackpressureStrategy.BUFFER);
            }
        };
    }

    /** The remote value (saved); no cache read. */
    public static IFlowableStrategy onlyRemote() {
        return new IFlowableStrategy() {
            @Override
            public <T> Publisher<CacheResult<T>> flow(RxCache rxCache, String key, Flowable<T> source, Type type) {
                return RxCacheHelper.loadRemote(rxCache, key, source.toObservable(), CacheTarget.MemoryAndDisk, false)
                        .toFlowable(BackpressureStrategy.BUFFER);
            }
        };
    }

    /** The cached entry first (if any), then the remote value (saved). */
    public static IFlowableStrategy cacheAndRemote() {
        return new IFlowableStrategy() {
            @Override
            public <T> Publisher<CacheResult<T>> flow(RxCache rxCache, String key, Flowable<T> source, Type type) {
                return Observable.concat(RxCacheHelper.<T>loadCache(rxCache, key, type, true),
                                RxCacheHelper.loadRemote(rxCache, key, source.toObservable(), CacheTarget.MemoryAndDisk, false))
                        .toFlowable(BackpressureStrategy.BUFFER);
            }
        };
    }

    /** The remote value, neither read from nor written to the cache. */
    public static IFlowableStrategy none() {
        return new IFlowableStrategy() {
            @Override
            public <T> Publisher<CacheResult<T>> flow(RxCache rxCache, String key, Flowable<T> source, Type type) {
                return source.map(data -> new CacheResult<>(ResultFrom.Remote, key, data, System.currentTimeMillis()));
            }
        };
    }
}
