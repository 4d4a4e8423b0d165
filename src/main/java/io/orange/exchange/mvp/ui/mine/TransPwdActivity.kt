/*
 * Runs the screen that sets or changes the user's transaction password, with an image captcha and
 * a texted or emailed verification code. initData reads the cached user info, loads a captcha and
 * wires the widgets. Sending a code first checks the captcha text, starts the countdown and asks
 * the server to send a code to the mobile or email. Confirming checks every field, encrypts both
 * passwords and posts them, then marks the password as set. requestApi must be set in
 * setupActivityComponent before any request, and the captcha's imageId must be fetched before a
 * code is sent.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.app.EmptyDataMessageFunction
import io.orange.exchange.customview.CountDownTextView
import io.orange.exchange.customview.MsgCheckDialog
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.mvp.entity.MsgSecurityData
import io.orange.exchange.mvp.entity.request.SendVerifyCode
import io.orange.exchange.mvp.entity.request.SetTransPwdvo
import io.orange.exchange.mvp.entity.response.ImageCode
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.utils.setDinMedium
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.DESUtil
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.UserManager
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_trans_pwd_new.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.Subscriber
import java.util.concurrent.TimeUnit

/**
 * 修改交易密码
 */
class TransPwdActivity : BoxExActivity<IPresenter>(), IView {
    override fun isForbidSystemBarSet(): Boolean {
        return true
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Kept so each request can take its rxErrorHandler; it is assigned in setupActivityComponent.
     */
    private lateinit var appComponent: AppComponent

    private lateinit var requestApi: MineApi

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    override fun initView(savedInstanceState: Bundle?) = R.layout.activity_trans_pwd_new

    /**
     * A snapshot taken in initData. initWidget and sendSmsCode unwrap transPassState and
     * mobileAuth with !!, so they need this and those flags to be non-null.
     */
    private var mUserInfo: UserInfo? = null

    override fun initData(savedInstanceState: Bundle?) {
        setStatusBar()
        mUserInfo = UserManager.get().userInfo
        // The captcha is requested before the widgets are wired, so its image can load while the
        // listeners are set up.
        getImageCode()
        initWidget()
    }

    /**
     * The checks run in order and stop at the first failure with a toast: password, confirmation,
     * verification code, then matching. Nothing is sent until all four pass.
     */
    private fun requestModifyPwd() {
        val transPwd = etTransPwd.text.toString()
        val confirmTransCode = etConfirmPwd.text.toString()
        val phoneCode = etPhoneCode.text.toString()
        tvPhone.text = getString(R.string.verify_code)
        if (transPwd.isEmpty()) {
            ToastUtils.showShort(getString(R.string.please_input_trans_pwd))
            return
        }
        if (confirmTransCode.isEmpty()) {
            ToastUtils.showShort(getString(R.string.please_sure_pwd))
            return
        }
        if (phoneCode.isEmpty()) {
            ToastUtils.showShort(getString(R.string.please_sure_verify_code))
            return
        }
        if (!TextUtils.equals(transPwd, confirmTransCode)) {
            ToastUtils.showShort(getString(R.string.please_twice_trans_pwd_same))
            return
        }
        // The channel defaults to MOBILE. It becomes EMAIL only when mobileAuth is not true and an
        // email is present. For example, mobileAuth false with an empty email still sends MOBILE.
        var type = "MOBILE"
        if (UserManager.get().userInfo?.mobileAuth == true) {
            type = "MOBILE"
        } else if (!UserManager.get().userInfo?.email.isNullOrEmpty()) {
            type = "EMAIL"
        }
        // Both password fields go through DESUtil.encryptThreeDESECB before the request body is
        // built. EmptyDataMessageFunction turns the reply into a String, and io2main delivers it
        // on the main thread.
        val observable =
                requestApi.setTransPwd(SetTransPwdvo(DESUtil.encryptThreeDESECB(transPwd, true), DESUtil.encryptThreeDESECB(confirmTransCode, true), type, phoneCode))
                        .map(EmptyDataMessageFunction())
                        .compose(RxUtils.io2main(this))
        val rxErrorHandler = appComponent.rxErrorHandler()
        observable.subscribe(object : ErrorHandleSubscriber<String>(rxErrorHandler) {
            // The flag is set on the local snapshot and on UserManager's copy, so later reads of
            // UserManager treat the password as set.
            override fun onNext(emptyData: String) {
                mUserInfo?.transPassState = true
                UserManager.get().userInfo?.transPassState = true
                showMessage(getString(R.string.set_up_success))
                finish()
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun initWidget() {
        etTransPwd.setDinMedium(this)
        etConfirmPwd.setDinMedium(this)
        etImageCode.setDinMedium(this)
        etPhoneCode.setDinMedium(this)
        // transPassState picks the wording: true shows the modify title and "new password" labels,
        // false shows the setting title.
        if (mUserInfo?.transPassState!!) {
            toolbar_title.text = getString(R.string.modify_trans_pwd)
            tvTansPwd.text = getString(R.string.new_pwd)
            tvConfirmPwd.text = getString(R.string.sure_new_password)
        } else {
            toolbar_title.text = getString(R.string.setting_trans_pwd)
        }
        ivHideOrShowTransPwd.isSelected = false
        // throttleFirst keeps only the first tap in each 500 ms window. A quick double tap toggles
        // visibility once, not twice.
        ivHideOrShowTransPwd.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(Consumer {
            isShowPwdTransPwd = !isShowPwdTransPwd
            showOrHideOldPwd()
        })
        ivHideOrShowConfirmPwd.isSelected = false
        ivHideOrShowConfirmPwd.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(Consumer {
            isShowPwdConfirmPwd = !isShowPwdConfirmPwd
            showOrHideConfirmPwd()
        })
        btnSure.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(Consumer {
            requestModifyPwd()
        })

        ivImageCode.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            getImageCode()
        }
        tvSendCode.setCountDownListener(object : CountDownTextView.CountDownListener {
            override fun onSendClick() {
                sendSmsCode()
            }
        })
    }

    /**
     * Both flags start false, matching the unselected eye icons set in initWidget.
     */
    private var isShowPwdTransPwd = false
    private var isShowPwdConfirmPwd = false
    private fun showOrHideOldPwd() {
        if (isShowPwdTransPwd) {
            ivHideOrShowTransPwd.isSelected = true
            // Shown state: the icon is selected and the text becomes visible. The else branch
            // restores the hidden password input type.
            etTransPwd.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            ivHideOrShowTransPwd.isSelected = false
            etTransPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        // The caret is moved back to the end of the text after the input type changes. The font is
        // then applied again.
        etTransPwd.setSelection(etTransPwd.text.length)
        etTransPwd.setDinMedium(this)
    }

    private fun showOrHideConfirmPwd() {
        if (isShowPwdConfirmPwd) {
            ivHideOrShowConfirmPwd.isSelected = true
            etConfirmPwd.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            ivHideOrShowConfirmPwd.isSelected = false
            etConfirmPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        etConfirmPwd.setSelection(etConfirmPwd.text.length)
        etConfirmPwd.setDinMedium(this)
    }

    companion object {
        /**
         * The Intent is built even when activity is null, but startActivity is only called on a
         * non-null activity.
         */
        fun start(activity: FragmentActivity?) {
            val intent = Intent(activity, TransPwdActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Receives MsgSecurityData over the event bus. For msgType 5 with both ticket and randstr
     * non-empty, it returns early.
     */
    @Subscriber
    fun onGetSendMsgCodeData(data: MsgSecurityData) {
        if (data.msgType == 5) {
            if (!data.ticket.isNullOrEmpty() && !data.randstr.isNullOrEmpty()) {
                return
            }
        }
    }

    private var msgCheckDialog: MsgCheckDialog? = null

    /**
     * Any dialog already showing is dismissed before a new one, of type 5, replaces it, so no more
     * than one is open.
     */
    private fun showMsgCheckDialog() {
        if (msgCheckDialog != null) {
            if (msgCheckDialog!!.isShowing) {
                msgCheckDialog!!.dismiss()
            }
        }
        msgCheckDialog = MsgCheckDialog(5, this, this)
        msgCheckDialog!!.show()
    }

    /**
     * The captcha text must be exactly 4 characters. For example, "abc" or "abcde" is rejected
     * with a toast and no request is made.
     */
    private fun sendSmsCode() {
        val imageCode = etImageCode.text.toString()
        if (imageCode.isEmpty()) {
            ToastUtils.showShort(getString(R.string.please_input_image_code))
            return
        }
        if (imageCode.length != 4) {
            ToastUtils.showShort(getString(R.string.please_input_right_image_code));
            return
        }
        // The countdown starts before the request is sent. If the request fails, onError resets it
        // so the user can send again.
        tvSendCode.startCountDown()
        // The code goes to the mobile when mobileAuth is true, otherwise to the email. The send
        // type is RESET when a password already exists, otherwise SET. imageId ties the typed
        // captcha to the image that was fetched.
        val sendCodeDisposable = requestApi.sendMessage(
                SendVerifyCode(if (mUserInfo?.mobileAuth!!) {
                    mUserInfo?.mobile!!
                } else {
                    mUserInfo?.email!!
                }, "0", imageCode, imageId, mUserInfo?.areaCode, "", "", "",
                if (mUserInfo?.transPassState!!) {
                    "SEND_TYPE_RESET_PAY_PWD"
                } else {
                    "SEND_TYPE_SET_PAY_PWD"
                }))
                .compose(RxUtils.io2main(this))
                .map(EmptyDataMessageFunction())
        val rxErrorHandler = appComponent.rxErrorHandler()
        sendCodeDisposable.subscribe(object : ErrorHandleSubscriber<String>(rxErrorHandler) {
            override fun onNext(emptyData: String) {
                showMessage(getString(R.string.msg_send_suc))
            }

            override fun onError(t: Throwable) {
                super.onError(t)
                tvSendCode.resetCountDown()
            }
        })
    }

    /**
     * Empty until getImageCode succeeds. Each tap on the captcha image fetches a new captcha and
     * replaces this value.
     */
    private var imageId = ""
    private fun getImageCode() {
        val languageObservable =
                requestApi.getImageCode()
                        .compose(RxUtils.io2main(this))
                        .map(ResponseDataFunction())
        val rxErrorHandler = appComponent.rxErrorHandler()
        languageObservable.subscribe(object : ErrorHandleSubscriber<ImageCode>(rxErrorHandler) {
            override fun onNext(imageCode: ImageCode) {
                // The id is stored before the image loads, so the next code request pairs with the
                // captcha now on screen.
                imageId = imageCode.imageId
                ImageViewUtil.loadImage(this@TransPwdActivity, ivImageCode, imageCode.url)
            }
        })
    }
}
