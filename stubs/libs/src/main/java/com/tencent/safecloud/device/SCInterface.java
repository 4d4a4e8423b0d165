// Stand-in for the Tencent safecloud device SDK (com.tencent.safecloud.device; proprietary, not served by any registry): only the members the in-tree WbSecureDeviceFingerPrintSdk calls. It contacts no server and makes no device token: token generation reports a failure.
package com.tencent.safecloud.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.safecloud.device.openlib.SCCallback;

/**
 * startWithAppId accepts a non-empty app id (0) and refuses an empty one; generatorToken reports
 * ERROR_SERVICE_UNAVAILABLE, since the device-security service cannot be reached from this host,
 * and getToken stays empty. The server url is only kept.
 */
public class SCInterface {
    public static final int ERROR_INVALID_APP_ID = -1;
    public static final int ERROR_NOT_STARTED = -2;
    public static final int ERROR_SERVICE_UNAVAILABLE = -3;

    public static final SCInterface instance = new SCInterface();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mLogEnable;
    private String mServerUrl;
    private String mAppId;
    private String mToken = "";

    private SCInterface() {
    }

    public void setLogEnable(boolean enable) {
        mLogEnable = enable;
    }

    public void setServerUrl(String url) {
        mServerUrl = url;
    }

    public int startWithAppId(Context context, String appId) {
        if (context == null || TextUtils.isEmpty(appId)) {
            return ERROR_INVALID_APP_ID;
        }
        mAppId = appId;
        return 0;
    }

    public void generatorToken(Context context, final SCCallback callback) {
        final int code = mAppId == null ? ERROR_NOT_STARTED : ERROR_SERVICE_UNAVAILABLE;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFail(code);
                }
            }
        });
    }

    public String getToken() {
        return mToken;
    }

    public String getSDKVersion() {
        return "stand-in";
    }
}
