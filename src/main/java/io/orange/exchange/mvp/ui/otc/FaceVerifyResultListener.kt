/*
 * Handles the face-verification result for a FaceLoginListener and takes all its context from that
 * listener. A successful result places the order through activity.requestOrder, passing the SDK's
 * orderNo after the account name. A failed one only shows the error description. Toasts appear
 * only when showToast is false, and a null result goes straight to the userId step.
 */
package io.orange.exchange.mvp.ui.otc

import android.widget.Toast
import com.webank.facelight.contants.WbFaceVerifyResult
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener

internal class FaceVerifyResultListener(private val faceLoginListener: FaceLoginListener)
    : WbCloudFaceVeirfyResultListener {

    override fun onFinish(result: WbFaceVerifyResult?) {
        if (result != null) {
            if (result.isSuccess()) {
                if (!faceLoginListener.showToast) {
                    Toast.makeText(faceLoginListener.activity.requireActivity(), "刷脸成功", Toast.LENGTH_SHORT).show()
                }
                faceLoginListener.activity.requestOrder(faceLoginListener.order, faceLoginListener.position,
                        faceLoginListener.payWay, faceLoginListener.accountNumber,
                        faceLoginListener.accountName, result.orderNo, faceLoginListener.activity.curTradePair)
            } else {
                val error = result.error
                if (error != null && !faceLoginListener.showToast) {
                    Toast.makeText(faceLoginListener.activity.requireActivity(), "刷脸失败!" + error.desc, Toast.LENGTH_LONG).show()
                }
            }
        }
        //每次拉起刷脸后，更换userId（idCard 方式除外）
        if ("idCard" != faceLoginListener.verifyType) {
            // This runs on every call, null results included, unless verifyType is "idCard".
            faceLoginListener.activity.userId = "WbFaceVerifyREF" + System.currentTimeMillis()
        }
    }
}
