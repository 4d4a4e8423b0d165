/*
 * Lets a signed-in user turn off Google authenticator verification. It starts from the cached user
 * and fetches an image captcha, keeping its id in imageId. Sending a phone or email code needs a
 * four-character captcha and that imageId. Unbinding submits both typed codes. Every request is
 * bound to the activity lifecycle, and errors go to the app's rxErrorHandler.
 */
package io.orange.exchange.mvp.ui.mine

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.EmptyDataMessageFunction
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.CountDownTextView
import io.orange.exchange.mvp.entity.UnbindSuc
import io.orange.exchange.mvp.entity.request.SendVerifyCode
import io.orange.exchange.mvp.entity.request.closeGoogleReqV
import io.orange.exchange.mvp.entity.response.ImageCode
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.UserManager
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.EventBus
import java.util.concurrent.TimeUnit

/**
 * 解绑谷歌验证器页面
 */
class UnbindGoogleActiviity : BoxExActivity<IPresenter>(), IView {
    /**
     * requestApi and appComponent are both lateinit and are assigned in setupActivityComponent.
     * Any request made before that call throws UninitializedPropertyAccessException.
     */
    private lateinit var requestApi: MineApi
    override fun isForbidSystemBarSet(): Boolean {
        return true
    }

    /**
     * Set in initData from UserManager. Its mobileAuth flag chooses between phone and email, and
     * it is changed and saved again after a successful unbind.
     */
    private var mUserInfo: UserInfo? = null

    companion object {
        /**
         * With a null activity the Intent is still built, but the safe call skips startActivity,
         * so nothing opens.
         */
        fun start(activity: FragmentActivity?) {
            val intent: Intent = Intent(activity, UnbindGoogleActiviity::class.java)
            activity?.startActivity(intent)
        }
    }

    private lateinit var appComponent: AppComponent
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        this.requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    override fun initData(savedInstanceState: Bundle?) {
        mUserInfo = UserManager.getInstance().getUserInfo()
        // (the immersion bar is set up by BoxExActivity.onCreate once initData has run)
        val toolbar_title: TextView = findViewById<TextView>(R.id.toolbar_title)
        toolbar_title.setText(getString(R.string.unbind_googlecode))
        // Loads the first captcha at startup so that imageId is filled before the user can ask for
        // a code.
        getImageCode()

        val btnUnbind: TextView = findViewById<TextView>(R.id.btnUnbind)
        // throttleFirst keeps the first tap in each 500 ms window. Taps at 0, 200 and 600 ms
        // trigger two unbind attempts, at 0 and 600 ms.
        btnUnbind.clicks().throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe {
            requestUnBindGoogle()
        }

        val ivImageCodeForBind: ImageView = findViewById<ImageView>(R.id.ivImageCodeForBind)
        // Tapping the captcha image fetches a new one, which replaces both the picture and
        // imageId.
        ivImageCodeForBind.clicks().throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe {
            getImageCode()
        }

        val tvSendCode: CountDownTextView = findViewById<CountDownTextView>(R.id.tvSendCode)
        tvSendCode.setCountDownListener(object : CountDownTextView.CountDownListener {
            override fun onSendClick() {
                // A tap on the idle view sends the code. The argument 2 is passed to sendSmsCode,
                // which does not read it.
                sendSmsCode(2)
            }
        })
    }

    /**
     * Id of the captcha now on screen. It is overwritten on every fetch and sent with the typed
     * captcha in sendVerifyCode.
     */
    private var imageId: String = ""

    private fun getImageCode() {
        // ResponseDataFunction unwraps the response to an ImageCode. onNext stores its id and
        // loads its url into the same ImageView that refreshes it on tap.
        requestApi.getImageCode()
            .compose(RxUtils.bindLifecycle(this))
            .map(ResponseDataFunction<ImageCode>())
            .subscribe(object : ErrorHandleSubscriber<ImageCode>(appComponent.rxErrorHandler()) {
                override fun onNext(imageCode: ImageCode) {
                    imageId = imageCode.imageId
                    ImageViewUtil.loadImage(
                        this@UnbindGoogleActiviity,
                        findViewById<ImageView>(R.id.ivImageCodeForBind),
                        imageCode.url
                    )
                }
            })
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_unbind_google
    }

    /**
     * accountType is worked out before validation. The Google code is checked before the phone or
     * email code, so when both are empty only the first toast shows and no request is sent.
     */
    private fun requestUnBindGoogle() {
        val googleCode = findViewById<EditText>(R.id.etGoogleCodeForUnbind).text.toString()
        val code: String = findViewById<EditText>(R.id.etPhoneCodeForUnbind).text.toString()
        val accountType: String
        if (mUserInfo?.mobileAuth!!) {
            accountType = "MOBILE"
        } else {
            accountType = "EMAIL"
        }
        if (googleCode.isEmpty()) {
            ToastUtils.showShort(getString(R.string.please_input_google_verify_code))
            return
        }
        if (code.isEmpty()) {
            ToastUtils.showShort(getString(R.string.please_input_phone_verify_code))
            return
        }
        requestApi.closeGoogle(closeGoogleReqV(googleCode, code, accountType))
            .map(EmptyDataMessageFunction())
            .compose<String>(RxUtils.bindLifecycle(this@UnbindGoogleActiviity))
            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                override fun onNext(emptyData: String) {
                    showMessage(getString(R.string.unbind_success))
                    // The cleared flag is saved through UserManager, so later reads of the cached
                    // user see Google verification as off. UnbindSuc is posted to EventBus
                    // subscribers before the screen closes.
                    mUserInfo?.setGoogleSecretAuth(false)
                    UserManager.getInstance().saveUserInfo(mUserInfo!!)
                    EventBus.getDefault().post(UnbindSuc(""));
                    finish()
                }
            })
    }

    private fun sendSmsCode(type: Int) {
        val imageCode = findViewById<EditText>(R.id.etImageCodeForUnBind).text.toString()
        // Example: "ab12" passes. "abc" shows the wrong-code toast and sends no request.
        if (imageCode.isEmpty()) {
            ToastUtils.showShort(getString(R.string.input_image_code))
            return
        } else if (imageCode.length != 4) {
            ToastUtils.showShort(getString(R.string.please_input_right_image_code))
            return
        }

        // The countdown starts before the request is sent, which locks the send view at once. Only
        // onError resets it, so a success keeps it counting down.
        findViewById<CountDownTextView>(R.id.tvSendCode).startCountDown()

        var sendType = "SEND_TYPE_OFF_Google"

        val mobile: String
        // Phone-verified users get the code on their mobile number; everyone else gets it at their
        // email address.
        if (mUserInfo?.mobileAuth!!) {
            mobile = mUserInfo?.mobile!!
        } else {
            mobile = mUserInfo?.email!!
        }


        requestApi.sendVerifyCode(
            SendVerifyCode(
                mobile,
                "0",
                imageCode,
                imageId,
                mUserInfo?.areaCode,
                "",
                "",
                "",
                sendType
            )
        )
            .compose(RxUtils.bindLifecycle(this))
            .map(EmptyDataMessageFunction())
            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                override fun onNext(emptyData: String) {
                    showMessage(getString(R.string.msg_send_suc))
                }

                // super.onError runs first so the error handler reports the failure. The countdown
                // is then reset so the user can request a code again.
                override fun onError(t: Throwable) {
                    super.onError(t)
                    findViewById<CountDownTextView>(R.id.tvSendCode).resetCountDown()
                }
            })
    }
}
