// Stand-in for the WeBank cloud face-verification SDK (com.webank.facelight; proprietary, not served by any registry): only the members this app calls. It verifies no face: it checks the input, then reports that face verification is unavailable on this host.
package com.webank.facelight.tools;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.ui.FaceVerifyStatus;

import java.io.Serializable;

/**
 * initSdk checks the "inputData" it is given and reports the login to the login listener (failed
 * with the params domain when a field is missing); startWbFaceVeirifySdk then reports to the result
 * listener a result that is not successful, with an error saying that face verification is
 * unavailable on this host: no face is checked here, so no pass is ever reported.
 */
public class WbCloudFaceVerifySdk {
    private static WbCloudFaceVerifySdk sInstance;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private InputData mInputData;

    private WbCloudFaceVerifySdk() {
    }

    public static synchronized WbCloudFaceVerifySdk getInstance() {
        if (sInstance == null) {
            sInstance = new WbCloudFaceVerifySdk();
        }
        return sInstance;
    }

    /** What the app gives the SDK for one verification (put in the Bundle as "inputData"). */
    public static class InputData implements Serializable {
        public final String faceId;
        public final String agreementNo;
        public final String openApiAppId;
        public final String openApiAppVersion;
        public final String openApiNonce;
        public final String openApiUserId;
        public final String openApiSign;
        public final FaceVerifyStatus.Mode verifyMode;
        public final String keyLicence;

        public InputData(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion,
                         String openApiNonce, String openApiUserId, String openApiSign,
                         FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            this.faceId = faceId;
            this.agreementNo = agreementNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }
    }

    private static String missingField(InputData d) {
        if (TextUtils.isEmpty(d.faceId)) {
            return "faceId";
        }
        if (TextUtils.isEmpty(d.agreementNo)) {
            return "orderNo";
        }
        if (TextUtils.isEmpty(d.openApiAppId)) {
            return "appId";
        }
        if (TextUtils.isEmpty(d.openApiNonce)) {
            return "nonce";
        }
        if (TextUtils.isEmpty(d.openApiUserId)) {
            return "userId";
        }
        if (TextUtils.isEmpty(d.openApiSign)) {
            return "sign";
        }
        if (d.verifyMode == null) {
            return "verifyMode";
        }
        if (TextUtils.isEmpty(d.keyLicence)) {
            return "keyLicence";
        }
        return null;
    }

    public void initSdk(Context context, Bundle data, final WbCloudFaceVeirfyLoginListner loginListener) {
        mInputData = null;
        Serializable input = data == null ? null : data.getSerializable("inputData");
        final WbFaceError error;
        if (!(input instanceof InputData)) {
            error = new WbFaceError(WbFaceError.WBFaceErrorDomainParams, "11000", "inputData is missing", "The Bundle holds no inputData");
        } else {
            String missing = missingField((InputData) input);
            error = missing == null ? null
                    : new WbFaceError(WbFaceError.WBFaceErrorDomainParams, "11000", missing + " is empty", "The inputData field " + missing + " is empty");
        }
        if (error == null) {
            mInputData = (InputData) input;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loginListener == null) {
                    return;
                }
                if (error == null) {
                    loginListener.onLoginSuccess();
                } else {
                    loginListener.onLoginFailed(error);
                }
            }
        });
    }

    public void startWbFaceVeirifySdk(Context context, final WbCloudFaceVeirfyResultListener resultListener) {
        final WbFaceVerifyResult result = new WbFaceVerifyResult();
        result.setIsSuccess(false);
        if (mInputData == null) {
            result.setError(new WbFaceError(WbFaceError.WBFaceErrorDomainParams, "11000",
                    "The SDK is not initialised", "startWbFaceVeirifySdk was called before a successful initSdk"));
        } else {
            result.setOrderNo(mInputData.agreementNo);
            result.setError(new WbFaceError(WbFaceError.WBFaceErrorDomainNativeProcess, "41000",
                    "Face verification is unavailable on this host",
                    "No face verification service runs here; no face was checked"));
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (resultListener != null) {
                    resultListener.onFinish(result);
                }
            }
        });
    }
}
