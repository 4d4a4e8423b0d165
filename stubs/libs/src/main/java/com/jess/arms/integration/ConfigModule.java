// Stand-in for MVPArms (me.jessyan:arms, not served by any registry): only the members this app calls.
package com.jess.arms.integration;

import android.app.Application;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.jess.arms.di.module.GlobalConfigModule;

import java.util.List;

/**
 * An app's configuration of the framework. The app names its implementation in the manifest as an
 * application meta-data entry whose name is the class and whose value is "ConfigModule";
 * {@link com.jess.arms.base.BaseApplication} creates it through its no-argument constructor.
 */
public interface ConfigModule {

    void applyOptions(Context context, GlobalConfigModule.Builder builder);

    /**
     * These have empty defaults here, while MVPArms makes every ConfigModule method abstract,
     * including injectAppLifecycle, which is absent here.
     */
    default void injectActivityLifecycle(Context context, List<Application.ActivityLifecycleCallbacks> lifecycles) {
    }

    default void injectFragmentLifecycle(Context context, List<FragmentManager.FragmentLifecycleCallbacks> lifecycles) {
    }
}
