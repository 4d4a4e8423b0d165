/*
 * Receives the outcome of the face-verification SDK login. On success it starts face verification
 * with activity.requireActivity() and hands itself to FaceVerifyResultListener, which later reads
 * the order, position, pay way, account details and verify type stored here. On failure it only
 * hides the activity's loading indicator.
 */
package io.orange.exchange.mvp.ui.otc

import com.webank.facelight.contants.WbFaceError
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner
import com.webank.facelight.tools.WbCloudFaceVerifySdk
import io.orange.exchange.mvp.entity.response.OtcTransOrder

class FaceLoginListener(val activity: OtcTransActivity,
                           val showToast: Boolean,
                           val order: OtcTransOrder,
                           val position: Int,
                           val payWay: String,
                           val accountNumber: String,
                           val accountName: String,
                           val verifyType: String?) : WbCloudFaceVeirfyLoginListner {
    //登录成功后，直接进行刷脸
    override fun onLoginSuccess() {
        WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(activity.requireActivity(), FaceVerifyResultListener(this))
    }

    //登陆失败时的回调
    override fun onLoginFailed(error: WbFaceError) {
        activity.hideLoading()
    }
}
