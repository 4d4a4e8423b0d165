// Stand-in for MVPArms (me.jessyan:arms, not served by any registry): only the members this app calls.
package com.jess.arms.utils;

import android.text.TextUtils;
import android.util.Log;

public final class LogUtils {

    private static final String TAG = "ArmsLogger";

    private LogUtils() {
    }

    /** Logs a debug line; an empty message is skipped. */
    public static void debugInfo(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Log.d(TAG, message);
    }
}
