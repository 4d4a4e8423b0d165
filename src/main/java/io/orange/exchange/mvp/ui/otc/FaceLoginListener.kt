package io.orange.exchange.mvp.ui.otc

import com.webank.facelight.contants.WbFaceError
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner
import com.webank.facelight.tools.WbCloudFaceVerifySdk
import io.orange.exchange.mvp.entity.response.OtcTransOrder

/**
 * WeBank face-verification login callback. After a successful login the
 * face verification is started and the order arguments are handed to
 * [FaceVerifyResultListener]; a failed login hides the loading indicator.
 */
internal class FaceLoginListener(
    val activity: OTCNewAcytivity,
    val silent: Boolean,
    val order: OtcTransOrder,
    val type: Int,
    val amount: String,
    val totalMoney: String,
    val tranPwd: String,
    val extra: String,
    val verifyType: String,
) : WbCloudFaceVeirfyLoginListner {

    /**
     * Verification starts only after login succeeds; the result listener reads the order arguments
     * back from this object.
     */
    override fun onLoginSuccess() {
        WbCloudFaceVerifySdk.getInstance()
            .startWbFaceVeirifySdk(activity, FaceVerifyResultListener(this))
    }

    /**
     * A failed login only clears the loading indicator and shows no message.
     */
    override fun onLoginFailed(error: WbFaceError) {
        activity.hideLoading()
    }
}
