// Stand-in for MVPArms (me.jessyan:arms, not served by any registry): only the members this app calls.
package com.jess.arms.integration;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

/**
 * Hands out the app's Retrofit service interfaces, one instance per interface.
 */
public class RepositoryManager {

    /** Builds the Retrofit instance the first time a service is asked for. */
    public interface RetrofitProvider {
        Retrofit get();
    }

    private final RetrofitProvider mProvider;
    private Retrofit mRetrofit;
    private final Map<Class<?>, Object> mServices = new HashMap<>();

    public RepositoryManager(RetrofitProvider provider) {
        this.mProvider = provider;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T obtainRetrofitService(Class<T> service) {
        Object instance = mServices.get(service);
        if (instance == null) {
            if (mRetrofit == null) {
                mRetrofit = mProvider.get();
            }
            instance = mRetrofit.create(service);
            mServices.put(service, instance);
        }
        return (T) instance;
    }
}
