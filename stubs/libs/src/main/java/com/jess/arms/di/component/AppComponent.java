// Stand-in for MVPArms (me.jessyan:arms, not served by any registry): only the members this app calls.
package com.jess.arms.di.component;

import android.app.Application;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jess.arms.di.module.GlobalConfigModule;
import com.jess.arms.http.log.RequestInterceptor;
import com.jess.arms.integration.RepositoryManager;

import java.util.concurrent.TimeUnit;

import me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app-wide objects every screen gets in setupActivityComponent / setupFragmentComponent, built once
 * by {@link com.jess.arms.base.BaseApplication} from the app's {@link GlobalConfigModule}.
 */
public class AppComponent {

    private final Application mApplication;
    private final Gson mGson = new Gson();
    private final RxErrorHandler mRxErrorHandler;
    private final RepositoryManager mRepositoryManager;

    public AppComponent(Application application, GlobalConfigModule config) {
        this.mApplication = application;
        this.mRxErrorHandler = new RxErrorHandler(application, config.getResponseErrorListener());
        this.mRepositoryManager = new RepositoryManager(() -> buildRetrofit(config));
    }

    private Retrofit buildRetrofit(GlobalConfigModule config) {
        if (TextUtils.isEmpty(config.getBaseUrl())) {
            throw new IllegalStateException("No base URL: the app's ConfigModule must set GlobalConfigModule.Builder.baseurl");
        }
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS);
        // Domain-Name headers are resolved first, so the handler sees the final URL
        RetrofitUrlManager.getInstance().with(client);
        // The handler's interceptor is added only when a handler is set, and as an application
        // interceptor; MVPArms always adds RequestInterceptor, as a network interceptor that also
        // logs each exchange.
        if (config.getGlobalHttpHandler() != null) {
            client.addInterceptor(new RequestInterceptor(config.getGlobalHttpHandler()));
        }
        return new Retrofit.Builder()
                .baseUrl(config.getBaseUrl())
                .client(client.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(mGson))
                .build();
    }

    public Application application() {
        return mApplication;
    }

    public RepositoryManager repositoryManager() {
        return mRepositoryManager;
    }

    public RxErrorHandler rxErrorHandler() {
        return mRxErrorHandler;
    }

    public Gson gson() {
        return mGson;
    }
}
