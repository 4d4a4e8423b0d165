/*
 * Bridges the face-verification SDK's login step to its verification step. On login success it
 * starts verification with a CloudFaceVerifyResultListener that holds this object, so that
 * listener can read the activity, isShowSuccess and compareType. On login failure it hides the
 * activity's loading indicator and shows a short toast.
 */
package io.orange.exchange.mvp.ui.mine

import android.util.Log
import android.widget.Toast

import com.webank.facelight.contants.WbFaceError
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner
import com.webank.facelight.tools.WbCloudFaceVerifySdk

class CloudFaceLoginListener(
        val activity: IdentityActivity,
        val isShowSuccess: Boolean,
        val compareType: String) : WbCloudFaceVeirfyLoginListner {
    override fun onLoginSuccess() {
        Log.i("CertifySelection", "onLoginSuccess")
        WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(activity, CloudFaceVerifyResultListener(this))
    }

    override fun onLoginFailed(error: WbFaceError) {
        Log.i("CertifySelection", "onLoginFailed!")
        activity.hideLoading()
        Log.d("CertifySelection", "登录失败！" + "domain=" + error.domain + " ;code= " + error.code + " ;desc=" + error.desc + ";reason=" + error.reason)
        // Errors in the parameters domain get their own toast text; every other domain falls to
        // the generic login-failure toast.
        if (error.domain == "WBFaceErrorDomainParams") {
            Toast.makeText(activity, "传入参数有误！" + error.desc, Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(activity, "登录刷脸sdk失败！" + error.desc, Toast.LENGTH_SHORT).show()
        }
    }

}
