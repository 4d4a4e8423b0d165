/*
 * Implemented by callers of the device check, which call back one method for each outcome.
 */
package com.webank.mbank.sdfp;

/**
 * Result of WbSecureDeviceFingerPrintSdk.checkDeviceSecurity: the device token, or the error code
 * of the failed token generation.
 */
public interface WbSdfpResultCallback {

    void onSuccess(String token);

    void onFail(int errorCode);
}
