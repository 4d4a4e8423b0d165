/*
 * Declares a caching strategy that turns a source Flowable, a cache key and a target type into a
 * publisher of cache results.
 */
package com.talriren.rxcache.stategy;

import com.talriren.rxcache.RxCache;
import com.talriren.rxcache.data.CacheResult;

import org.reactivestreams.Publisher;

import io.reactivex.Flowable;

import java.lang.reflect.Type;

public interface IFlowableStrategy {

    <T> Publisher<CacheResult<T>> flow(RxCache rxCache, final String cacheKey, Flowable<T> source,final Type type);

}
