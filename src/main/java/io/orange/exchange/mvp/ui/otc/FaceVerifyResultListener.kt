package io.orange.exchange.mvp.ui.otc

import android.widget.Toast
import com.webank.facelight.contants.WbFaceVerifyResult
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener

/**
 * WeBank face-verification result callback. On success the order is placed
 * with the verification's order number; on failure the error is shown
 * (unless [FaceLoginListener.silent]). Unless the verification type is
 * `"idCard"`, a fresh reference id is stored in the activity afterwards.
 */
internal class FaceVerifyResultListener(
    private val owner: FaceLoginListener,
) : WbCloudFaceVeirfyResultListener {

    /**
     * A null result skips both the order and the error toast, but the reference id below is still
     * refreshed.
     */
    override fun onFinish(result: WbFaceVerifyResult?) {
        if (result != null) {
            if (result.isSuccess) {
                if (!owner.silent) Toast.makeText(owner.activity, "刷脸成功", Toast.LENGTH_SHORT).show()
                // The verification's order number is passed in the user-id slot of requestOrder,
                // and no popup is passed.
                val userId = result.orderNo
                owner.activity.requestOrder(
                    owner.order, owner.type, owner.amount, owner.totalMoney,
                    owner.tranPwd, userId, owner.order.symbol, owner.extra, null,
                )
            } else {
                val error = result.error
                // A failure without an error object is dropped without any message, even when not
                // silent.
                if (error != null) {
                    if (!owner.silent) {
                        val errorMsg = error.desc
                        Toast.makeText(owner.activity, "刷脸失败!$errorMsg", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
        // This runs after success, failure and a null result alike, so every non-idCard attempt
        // leaves a new time-based reference id for the next one.
        if (owner.verifyType != "idCard") {
            val timestamp = System.currentTimeMillis().toString()
            owner.activity.userId = "WbFaceVerifyREF$timestamp"
        }
    }
}
