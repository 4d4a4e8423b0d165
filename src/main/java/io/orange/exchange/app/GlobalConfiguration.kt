/*
 * Feeds the MVPArms framework at startup: applyOptions fills the global module builder, and
 * injectActivityLifecycle adds the app-wide activity callbacks.
 */
package io.orange.exchange.app

import android.app.Application
import android.content.Context
import com.jess.arms.di.module.GlobalConfigModule
import com.jess.arms.integration.ConfigModule

/**
 * The app's MVPArms configuration, named in the manifest as application meta-data with the value
 * "ConfigModule": base URL, the global http handler, the error handler and the activity callbacks.
 */
class GlobalConfiguration : ConfigModule {

    override fun applyOptions(context: Context, builder: GlobalConfigModule.Builder) {
        // Every request resolves against Constants.BASE_URL, and the handler and error listener
        // set here serve all requests the framework makes.
        builder.baseurl(Constants.BASE_URL)
            .globalHttpHandler(GlobalHttpHandlerImpl(context))
            .responseErrorListener(ResponseErrorHandler())
    }

    override fun injectActivityLifecycle(context: Context, lifecycles: MutableList<Application.ActivityLifecycleCallbacks>) {
        lifecycles.add(ActivityLifecycleCallbacksImpl())
    }
}
