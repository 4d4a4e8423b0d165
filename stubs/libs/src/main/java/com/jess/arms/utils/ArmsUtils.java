// Stand-in for MVPArms (me.jessyan:arms, not served by any registry): only the members this app calls.
package com.jess.arms.utils;

import android.content.Context;

import com.jess.arms.base.BaseApplication;
import com.jess.arms.di.component.AppComponent;

public final class ArmsUtils {

    private ArmsUtils() {
    }

    /** The app-wide component; the application must extend {@link BaseApplication}. */
    public static AppComponent obtainAppComponentFromContext(Context context) {
        Context application = context.getApplicationContext();
        // MVPArms accepts any application implementing its App interface, not only
        // BaseApplication.
        if (!(application instanceof BaseApplication)) {
            throw new IllegalStateException("The application does not extend BaseApplication");
        }
        return ((BaseApplication) application).getAppComponent();
    }
}
