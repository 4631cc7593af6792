// Stand-in for z-chu RxCache's data.CacheResult (see RxCache.java).
package com.zchu.rxcache.data;

public final class CacheResult<T> {
    private final ResultFrom from;
    private final String key;
    private final T data;
    private final long timestamp;

    public CacheResult(ResultFrom from, String key, T data, long timestamp) {
        this.from = from; this.key = key; this.data = data; this.timestamp = timestamp;
    }

    public T getData() { return data; }
    public ResultFrom getFrom() { return from; }
    public long getTimestamp() { return timestamp; }
    public String getKey() { return key; }
}
