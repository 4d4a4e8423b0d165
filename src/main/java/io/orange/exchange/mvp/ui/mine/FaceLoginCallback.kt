/*
 * Drives the face-verification flow of WbCloudFaceVerifySdk on behalf of CertifySelectionActivity.
 * When SDK login succeeds, it starts verification with the inner FaceVerifyCallback. When login
 * fails, it hides the loading indicator and shows a toast. The verify callback hides loading and
 * then either reports success to the activity or opens CerifyResultActivity. After any outcome it
 * may replace the activity's userId, depending on compareType.
 */
package io.orange.exchange.mvp.ui.mine

import android.util.Log
import android.widget.Toast

import com.webank.facelight.contants.WbFaceError
import com.webank.facelight.contants.WbFaceVerifyResult
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener
import com.webank.facelight.tools.WbCloudFaceVerifySdk

import io.orange.exchange.R

/**
 * Toasts for verification results appear only when isShowSuccess is false. compareType decides
 * whether userId is regenerated after verification.
 */
class FaceLoginCallback(private val activity: CertifySelectionActivity, private val isShowSuccess: Boolean, private val compareType: String) : WbCloudFaceVeirfyLoginListner {

    override fun onLoginSuccess() {
        Log.i("CertifySelection", "onLoginSuccess")
        //登录成功后调用刷脸接口
        val faceVerifyCallback = FaceVerifyCallback()
        // Verification starts only after login succeeds. The loading indicator stays up until
        // FaceVerifyCallback.onFinish hides it.
        WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(activity, faceVerifyCallback)
    }

    override fun onLoginFailed(error: WbFaceError) {
        Log.i("CertifySelection", "onLoginFailed!")
        // Loading is hidden here because no verify callback follows a failed login.
        activity.hideLoading()
        Log.d("CertifySelection", "登录失败！domain=" + error.domain + " ;code= " + error.code + " ;desc=" + error.desc + ";reason=" + error.reason)
        //登录失败的处理
        if (error.domain == "WBFaceErrorDomainParams") {
            Toast.makeText(activity, "传入参数有误！" + error.desc, Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(activity, "登录刷脸sdk失败！" + error.desc, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Declared inner so it can read the outer activity, isShowSuccess and compareType.
     */
    inner class FaceVerifyCallback : WbCloudFaceVeirfyResultListener {
        override fun onFinish(result: WbFaceVerifyResult?) {
            // Runs first for every outcome, including a null result, so the indicator never stays
            // up after the SDK returns.
            activity.hideLoading()
            if (result != null) {
                if (result.isSuccess) {
                    Log.d("CertifySelection", "刷脸成功! liveRate="
                            + result.liveRate + "; similarity=" + result.similarity)
                    if (!isShowSuccess) {
                        Toast.makeText(activity, activity.getString(R.string.face_success), Toast.LENGTH_SHORT)
                                .show()
                    }
                    activity.onFaceVerifySuccess()
                } else {
                    // The failure screen opens with 0 even when result.error is null.
                    CerifyResultActivity.start(activity, 0)
                    val error = result.error
                    if (error != null) {
                        Log.d("CertifySelection", "刷脸失败！domain=" + error.domain + " ;code= " + error.code + " ;desc="
                                + error.desc + ";reason=" + error.reason)
                        // For comparison-server failures, liveRate and similarity are logged as
                        // well.
                        if (error.domain == "WBFaceErrorDomainCompareServer") {
                            Log.d("CertifySelection", "对比失败，liveRate=" + result.liveRate + "; similarity=" + result.similarity)
                        }
                        if (!isShowSuccess) {
                            Toast.makeText(activity, activity.getString(R.string.face_fail) + error.desc, Toast.LENGTH_LONG)
                                    .show()
                        }
                    } else {
                        Log.e("CertifySelection", "sdk返回error为空！")
                    }
                }
            } else {
                Log.e("CertifySelection", "sdk返回结果为空！")
            }
            // Runs after success, failure and a null result alike. With compareType "idCard",
            // userId is kept; any other value replaces it with the fixed prefix followed by the
            // current millisecond time.
            if (compareType != "idCard") {
                Log.d("CertifySelection", "更新userId")
                // a fresh user id for the next verification
                activity.userId = "WbFaceVerifyREF" + System.currentTimeMillis()
            }
        }
    }
}
