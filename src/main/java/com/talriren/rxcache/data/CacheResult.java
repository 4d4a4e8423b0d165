/*
 * Pairs a cache key with the value RxCache.load found for it, and offers MapFunc to drop the key
 * inside an Rx chain; both fields are final and set once.
 */
package com.talriren.rxcache.data;

import io.reactivex.functions.Function;

/**
 * A value found in the cache, with the key it was stored under.
 */
public class CacheResult<T> {
    private final String key;
    private final T data;

    public CacheResult(String key, T data) {
        this.key = key;
        this.data = data;
    }

    public String getKey() {
        return key;
    }

    public T getData() {
        return data;
    }

    /**
     * Maps a result to its value, e.g. rxCache.load(key, type).map(new CacheResult.MapFunc&lt;T&gt;()).
     */
    public static class MapFunc<T> implements Function<CacheResult<T>, T> {
        @Override
        public T apply(CacheResult<T> result) {
            return result.getData();
        }
    }
}
