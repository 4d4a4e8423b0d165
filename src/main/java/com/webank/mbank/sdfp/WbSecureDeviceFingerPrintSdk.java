/*
 * Runs a device fingerprint check through the SCInterface library and reports a token or an error
 * code to the caller's callback. The library is set up for logging and a server, then started with
 * an app id. Only when that start returns zero is it asked to generate a token. One lazily created
 * instance is shared.
 */
package com.webank.mbank.sdfp;

import android.content.Context;

import com.tencent.safecloud.device.SCInterface;
import com.tencent.safecloud.device.openlib.SCCallback;

public class WbSecureDeviceFingerPrintSdk {
    private static final String TAG = WbSecureDeviceFingerPrintSdk.class.getSimpleName();
    private static WbSecureDeviceFingerPrintSdk _instance;
    private WbSdfpResultCallback wbSdfpResultCallback;

    private WbSecureDeviceFingerPrintSdk() {

    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized WbSecureDeviceFingerPrintSdk getInstance() {
        if (_instance == null) {
            _instance = new WbSecureDeviceFingerPrintSdk();
        }
        return _instance;
    }

    public void checkDeviceSecurity(final Context context, final boolean isLogEnable, final WbSdfpResultCallback wbSdfpResultCallback) {
        this.wbSdfpResultCallback = wbSdfpResultCallback;
        SCInterface.instance.setLogEnable(isLogEnable);
        SCInterface.instance.setServerUrl("https://dp.finsec.qq.com/f1");
        int ret = SCInterface.instance.startWithAppId(context, "YOUR_APP_ID");
            // A nonzero result from startWithAppId is reported to the callback as a failure.
            if (ret == 0) {
                // Token generation finishes asynchronously, and its outcome comes back through
                // this callback.
                SCInterface.instance.generatorToken(context, new SCCallback() {
                    @Override
                    public void onSuccess() {
                        // The token is read from the library only after success is signalled.
                        String token = SCInterface.instance.getToken();
                        wbSdfpResultCallback.onSuccess(token);
                    }
                    @Override
                    public void onFail(int i) {
                        wbSdfpResultCallback.onFail(i);
                    }
                });
            } else {
                wbSdfpResultCallback.onFail(ret);
            }
    }

    public String getSCISdkVersion () {
        return SCInterface.instance.getSDKVersion();
    }
}
