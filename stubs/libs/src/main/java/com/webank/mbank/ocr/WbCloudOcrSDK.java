// Stand-in for the WeBank cloud OCR SDK (com.webank.mbank.ocr; proprietary, not served by any registry): only the members this app calls. It scans no ID card: it checks the input, then reports that OCR is unavailable on this host.
package com.webank.mbank.ocr;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.webank.mbank.ocr.net.EXIDCardResult;

import java.io.Serializable;

/**
 * init checks the "inputData" it is given and reports the login (failed when a field is missing);
 * startActivityForOcr then reports a non-zero result code saying that ID card OCR is unavailable
 * on this host, and getResultReturn stays null: no card is read here.
 */
public class WbCloudOcrSDK {
    private static WbCloudOcrSDK sInstance;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private InputData mInputData;
    private EXIDCardResult mResultReturn;

    private WbCloudOcrSDK() {
    }

    public static synchronized WbCloudOcrSDK getInstance() {
        if (sInstance == null) {
            sInstance = new WbCloudOcrSDK();
        }
        return sInstance;
    }

    /** Which kind of scan: WBOCRSDKTypeNormal scans the front, then the back of the card. */
    public enum WBOCRTYPEMODE {
        WBOCRSDKTypeNormal
    }

    /** Told whether init's login succeeded. */
    public interface OcrLoginListener {
        void onLoginSuccess();

        void onLoginFailed(String errorCode, String errorMsg);
    }

    /** Told the outcome of a scan: result code "0" with the result in getResultReturn, else an error. */
    public interface IDCardScanResultListener {
        void onFinish(String resultCode, String resultMsg);
    }

    /** What the app gives the SDK for one scan (put in the Bundle as "inputData"). */
    public static class InputData implements Serializable {
        public final String orderNo;
        public final String openApiAppId;
        public final String openApiAppVersion;
        public final String openApiNonce;
        public final String openApiUserId;
        public final String openApiSign;

        public InputData(String orderNo, String openApiAppId, String openApiAppVersion,
                         String openApiNonce, String openApiUserId, String openApiSign) {
            this.orderNo = orderNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
        }
    }

    public void init(Context context, Bundle data, final OcrLoginListener loginListener) {
        mInputData = null;
        mResultReturn = null;
        Serializable input = data == null ? null : data.getSerializable("inputData");
        String missing = null;
        if (!(input instanceof InputData)) {
            missing = "inputData";
        } else {
            InputData d = (InputData) input;
            if (TextUtils.isEmpty(d.orderNo)) {
                missing = "orderNo";
            } else if (TextUtils.isEmpty(d.openApiAppId)) {
                missing = "appId";
            } else if (TextUtils.isEmpty(d.openApiNonce)) {
                missing = "nonce";
            } else if (TextUtils.isEmpty(d.openApiUserId)) {
                missing = "userId";
            } else if (TextUtils.isEmpty(d.openApiSign)) {
                missing = "sign";
            }
        }
        final String missingField = missing;
        if (missingField == null) {
            mInputData = (InputData) input;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loginListener == null) {
                    return;
                }
                if (missingField == null) {
                    loginListener.onLoginSuccess();
                } else {
                    loginListener.onLoginFailed("-10000", missingField + " is empty");
                }
            }
        });
    }

    /**
     * The context and the mode are ignored and no scan screen opens: the WeBank OCR SDK starts its
     * own camera activity to read the card, while here the listener gets a failure code at once.
     */
    public void startActivityForOcr(Context context, final IDCardScanResultListener resultListener, WBOCRTYPEMODE mode) {
        mResultReturn = null;
        final String code;
        final String msg;
        if (mInputData == null) {
            code = "-10000";
            msg = "The SDK is not initialised";
        } else {
            code = "-20000";
            msg = "ID card OCR is unavailable on this host; no card was scanned";
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (resultListener != null) {
                    resultListener.onFinish(code, msg);
                }
            }
        });
    }

    /** The last scan's result; null, since no scan succeeds here. */
    public EXIDCardResult getResultReturn() {
        return mResultReturn;
    }
}
