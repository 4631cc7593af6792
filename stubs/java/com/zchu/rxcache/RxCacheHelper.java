// Stand-in for z-chu RxCache's RxCacheHelper (see RxCache.java): cache lookups and remote loads that save their result.
package com.zchu.rxcache;

import com.zchu.rxcache.data.CacheResult;
import com.zchu.rxcache.data.ResultFrom;

import java.lang.reflect.Type;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;

public final class RxCacheHelper {
    /** Keys whose pending save was cancelled: the next remote result for them is not written. */
    private static final Set<String> cancelled = ConcurrentHashMap.newKeySet();

    private RxCacheHelper() {}

    /** Emits the cached entry, or nothing (needEmpty) / an error when the key is not cached. */
    public static <T> Observable<CacheResult<T>> loadCache(RxCache rxCache, String key, Type type, boolean needEmpty) {
        return Observable.defer(() -> {
            CacheResult<T> hit = rxCache.load(key, type);
            if (hit != null) return Observable.just(hit);
            return needEmpty ? Observable.<CacheResult<T>>empty() : Observable.<CacheResult<T>>error(new IllegalStateException("no cache: " + key));
        });
    }

    /** Emits each remote value as a Remote result and saves it under the key unless its save was cancelled. */
    public static <T> Observable<CacheResult<T>> loadRemote(RxCache rxCache, String key, Observable<T> source, CacheTarget target, boolean needEmpty) {
        Observable<CacheResult<T>> remote = source.map(data -> {
            if (!cancelled.remove(key)) rxCache.save(key, data, target);
            return new CacheResult<>(ResultFrom.Remote, key, data, System.currentTimeMillis());
        });
        return needEmpty ? remote.onErrorResumeNext(Observable.<CacheResult<T>>empty()) : remote;
    }

    /** Drops the save of the key's remote load in flight; true when one was marked. */
    public static boolean cancelSave(String key) {
        return cancelled.add(key);
    }
}
