/*
 * Handles the verification outcome delivered by the SDK after CloudFaceLoginListener starts
 * verification, reaching the activity through the login listener. On success it refreshes the
 * activity's certification info. On failure it opens the result screen and logs the error. For
 * most compare types it then gives the activity a new userId.
 */
package io.orange.exchange.mvp.ui.mine

import android.util.Log
import android.widget.Toast

import com.webank.facelight.contants.WbFaceVerifyResult
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener

import io.orange.exchange.R

class CloudFaceVerifyResultListener(
        private val loginListener: CloudFaceLoginListener
) : WbCloudFaceVeirfyResultListener {
    override fun onFinish(result: WbFaceVerifyResult?) { //人脸识别结束后，会回调该接口，处理自己的逻辑
        // A null result skips both branches and only logs, but the userId step below still runs.
        result?.let<WbFaceVerifyResult, Unit> {
            if (it.isSuccess) {
                Log.d("CertifySelection", "刷脸成功! liveRate=" + result.liveRate
                        + "; similarity=" + result.similarity)
                // The toast appears only when isShowSuccess is false; the same condition gates the
                // failure toast below.
                if (!loginListener.isShowSuccess) {
                    Toast.makeText(loginListener.activity, loginListener.activity.getString(R.string.face_success), Toast.LENGTH_SHORT).show()
                }
                loginListener.activity.updateCerifycationInfo()
            } else { //登录刷脸成功，接口调用成功，但人脸比对失败，原因见reason字字段
                // The result screen opens with 0 before the error is checked, so it opens even
                // when the error is null.
                CerifyResultActivity.start(loginListener.activity, 0)
                val error = result.error
                if (error != null) {
                    Log.d("CertifySelection", "刷脸失败！" + "domain=" + error.domain + " ;code= " + error.code + " ;desc=" + error.desc + ";reason=" + error.reason)
                    // Only compare-server errors log the liveness and similarity scores a second
                    // time.
                    if (error.domain == "WBFaceErrorDomainCompareServer") {
                        Log.d("CertifySelection", "对比失败，" + "liveRate=" + result.liveRate + "; similarity=" + result.similarity)
                    }
                    if (!loginListener.isShowSuccess) {
                        Toast.makeText(loginListener.activity, loginListener.activity.getString(R.string.face_fail) + error.desc, Toast.LENGTH_LONG).show()
                    }
                } else {
                    Log.e("CertifySelection", "sdk返回error为空！")
                }
            }
        } ?: run {
            Log.e("CertifySelection", "sdk返回结果为空！")
        }
        // This runs after every outcome, including a null result. Any compareType other than
        // "idCard" replaces userId with the prefix followed by the current time in milliseconds.
        if (loginListener.compareType != "idCard") {
            Log.d("CertifySelection", "更新userId")
            loginListener.activity.userId = "WbFaceVerifyREF" + System.currentTimeMillis()
        }
    }
}
