package io.orange.exchange.mvp.ui.mine

import android.view.View
import android.widget.Toast

import com.webank.facelight.contants.WbFaceError
import com.webank.facelight.contants.WbFaceVerifyResult
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener
import com.webank.facelight.tools.WbCloudFaceVerifySdk

import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

import razerdp.widget.QuickPopup

class WithdrawActivity{

    /**
     * Holds the popup through a shared reference so the listener can be built before the popup
     * exists; a null element makes a click do nothing.
     */
    class SurePopupClickListener(private val surePopup: Ref.ObjectRef<QuickPopup?>) : View.OnClickListener {

        override fun onClick(it: View) {
            surePopup.element?.b()
        }

    }

    object NoOpConsumerOne : Consumer<Unit> {
        override fun accept(it: Unit) {

        }
    }

    object NoOpConsumerTwo : Consumer<Unit> {
        override fun accept(it: Unit) {

        }
    }

    object NoOpConsumerThree : Consumer<Unit> {
        override fun accept(it: Unit) {

        }
    }
    
    object NoOpConsumerFour : Consumer<Unit> {
        override fun accept(it: Unit) {

        }
    }
    
    object NoOpConsumerFive : Consumer<Unit> {
        override fun accept(it: Unit) {

        }
    }
    
    object NoOpConsumerSix : Consumer<Unit> {
        override fun accept(it: Unit) {

        }
    }

    /**
     * Carries the withdrawal arguments through the face login so they reach requestWithdraw
     * unchanged once verification passes. When silent is true, no toast is shown for either
     * outcome.
     */
    private class FaceLoginListener(val activity: WithdrawActivity, val silent: Boolean, val arg1: String, val arg2: String,
                                    val arg3: String, val arg4: String, val arg5: String, val arg6: String, val arg7: String,
                                    val arg8: String, val idType: String) : WbCloudFaceVeirfyLoginListner {
        override fun onLoginSuccess() {
            // Verification starts only after login succeeds, and the result listener reads the
            // activity and arguments back from this login listener.
            WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(activity, FaceVerifyResultListener(this))
        }

        override fun onLoginFailed(error: WbFaceError) {
            // A failed login hides the loading indicator and shows no message, whatever the silent
            // flag is.
            activity.hideLoading()
        }
        
        private class FaceVerifyResultListener(private val loginListener: FaceLoginListener) : WbCloudFaceVeirfyResultListener {
            override fun onFinish(result: WbFaceVerifyResult?) {
                if (result != null){
                    if (result.isSuccess){
                        if (!loginListener.silent){
                            Toast.makeText(loginListener.activity, "刷脸成功", Toast.LENGTH_SHORT).show()
                        }
                        // The withdrawal is sent only on a successful result, and the result's
                        // order number is passed along as the last argument.
                        loginListener.activity.requestWithdraw(loginListener.arg1, loginListener.arg2, loginListener.arg3,
                                loginListener.arg4, loginListener.arg5, loginListener.arg6, loginListener.arg7, loginListener.arg8, result.orderNo)
                    } else {
                        // A failed result with a null error shows nothing, even when silent is
                        // false.
                        val error = result.error
                        if (error != null){
                            if (!loginListener.silent){
                                Toast.makeText(loginListener.activity,"刷脸失败!"+error.desc,Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
                // Outside of ID card verification, a fresh reference is used for the next attempt
                if ("idCard" != loginListener.idType){
                    // Runs for every outcome, including a null result, so any later attempt gets a
                    // new timestamped reference.
                    loginListener.activity.userId = "WbFaceVerifyREF" + System.currentTimeMillis()
                }
            }
        }
       }
}
