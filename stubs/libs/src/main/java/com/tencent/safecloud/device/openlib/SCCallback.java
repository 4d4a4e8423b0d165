// Stand-in for the Tencent safecloud device SDK (com.tencent.safecloud.device; proprietary, not served by any registry): only the members the in-tree WbSecureDeviceFingerPrintSdk calls. It contacts no server and makes no device token: token generation reports a failure.
package com.tencent.safecloud.device.openlib;

/** Told whether generatorToken made a token. */
public interface SCCallback {
    void onSuccess();

    void onFail(int errorCode);
}
