// Stand-in for Umeng analytics (com.umeng.analytics; not served by any registry): only the members this app calls. It sends nothing anywhere: it only logs page resumes and pauses.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/** Session tracking: logs which screen resumed or paused. */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + (context == null ? "null" : context.getClass().getName()));
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + (context == null ? "null" : context.getClass().getName()));
    }
}
