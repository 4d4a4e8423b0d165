/*
 * Shows the Google authenticator screen, with one panel for binding and one for unbinding, picked
 * from the cached user's googleSecretAuth flag. setupActivityComponent obtains the MineApi service
 * that every request here uses. initData then loads the cached user before initWidget wires the
 * clicks and requests the image captcha, plus the QR code and secret when the user is unbound.
 * Sending an SMS or email code needs a 4-character image code and the imageId from the latest
 * captcha response. A successful bind, unbind or withdraw-switch request writes the changed flag
 * back through UserManager, and bind and unbind then close the screen.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.PermissionUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.EmptyDataMessageFunction
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.CountDownTextView
import io.orange.exchange.customview.MsgCheckDialog
import io.orange.exchange.mvp.entity.MsgSecurityData
import io.orange.exchange.mvp.entity.UnbindSuc
import io.orange.exchange.mvp.entity.request.BindingGoogleReqVO
import io.orange.exchange.mvp.entity.request.SendVerifyCode
import io.orange.exchange.mvp.entity.request.VersionInfo
import io.orange.exchange.mvp.entity.request.WithdrawOpenGoogle
import io.orange.exchange.mvp.entity.request.closeGoogleReqV
import io.orange.exchange.mvp.entity.response.GoogleInfo
import io.orange.exchange.mvp.entity.response.ImageCode
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.ClipboardUtils
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.GalleryUtils
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.QrCodeUtils
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_google_bind.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.Subscriber
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig

/**
 * description：谷歌校验
 */
class GoogleVertifyActivity : BoxExActivity<IPresenter>(), IView {
    /**
     * Null until getGoogleInfo succeeds, and it is never set back to null. Because it is fetched
     * only for unbound users, the QR preview tap does nothing on the bound panel.
     */
    private var qrCodeBitmap: Bitmap? = null
    /**
     * Cached copy of the user, loaded in initData. The request paths dereference it and its
     * mobileAuth flag with !!, so they need it non-null.
     */
    private var mUserInfo: UserInfo? = null
    /**
     * Both are assigned in setupActivityComponent, which must run before initData, because the
     * first requests start from initWidget.
     */
    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: MineApi

    companion object {
        /**
         * A null activity starts nothing, because of the safe call.
         */
        fun start(activity: FragmentActivity?) {
            val intent = Intent(activity, GoogleVertifyActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    override fun isForbidSystemBarSet() = true

    override fun initView(savedInstanceState: Bundle?) = R.layout.activity_google_bind

    /**
     * The user info must be loaded before initWidget, which reads it to pick the panel and the
     * switch state.
     */
    override fun initData(savedInstanceState: Bundle?) {
        FontUtils.setDinMedium(etGoogleCode, this)
        FontUtils.setDinMedium(etImageCode, this)
        FontUtils.setDinMedium(etPhoneCode, this)
        initLanguage()
        mUserInfo = UserManager.getInstance().getUserInfo()
        initWidget()
        // Tapping the small QR code opens an enlarged copy in a popup. A new popup is built on
        // each tap, and the listeners below are bound to that instance.
        iv_qrcode.setOnClickListener {
            if (qrCodeBitmap == null) {
                return@setOnClickListener
            }
            val mPopup = QuickPopupBuilder.with(this@GoogleVertifyActivity)
                    .contentView(R.layout.layout_google_pop)
                    .config(QuickPopupConfig().d(Gravity.CENTER))
                    .c()
            val tvSure = mPopup?.contentView?.findViewById<TextView>(R.id.tvSure1)
            val tvSure2 = mPopup?.contentView?.findViewById<TextView>(R.id.tvSure2)
            val iv_qrcodesim = mPopup?.contentView?.findViewById<ImageView>(R.id.iv_qrcodesim)
            val closepop = mPopup?.contentView?.findViewById<ImageView>(R.id.closepop)
            tvSure2?.setOnClickListener {
                // Saving to the gallery runs only after external-storage permission is granted.
                // qrCodeBitmap!! holds because the guard above returned early while it was null.
                PermissionUtil.externalStorage(object : PermissionUtil.RequestPermission {
                    override fun onRequestPermissionFailureWithAskNeverAgain(permissions: MutableList<String>?) {
                    }

                    override fun onRequestPermissionSuccess() {
                        GalleryUtils.saveToGallery(this@GoogleVertifyActivity, qrCodeBitmap!!)
                        mPopup?.dismiss()
                        ToastUtils.showShort(getString(R.string.saved_grallery))
                    }

                    override fun onRequestPermissionFailure(permissions: MutableList<String>?) {
                        ToastUtils.showShort(getString(R.string.saved_gallery_fail))
                    }
                }, RxPermissions(this@GoogleVertifyActivity), ArmsUtils.obtainAppComponentFromContext(this@GoogleVertifyActivity).rxErrorHandler())
            }
            closepop?.setOnClickListener(ClosePopupClickListener(mPopup))
            iv_qrcodesim?.setImageBitmap(qrCodeBitmap)
            // Copies the same secret text as copyAddress, which getGoogleInfo placed in tvSign.
            tvSure?.setOnClickListener {
                ClipboardUtils.copyToClipboard(tvSign.text)
                ToastUtils.showShort(getString(R.string.had_copy_to_clipboard))
            }
        }



        // Picks the switch track and thumb drawables to match the night or day theme saved in
        // preferences.
        if (UserSharedPreferences.getInstance().isNightVersion()) {
            switchButtonWithdraw.setBackDrawable(resources.getDrawable(R.drawable.selector_btn_use_balance_night))
            switchButtonWithdraw.setThumbDrawable(resources.getDrawable(R.drawable.selector_thumb_use_balance_night))
        } else {
            switchButtonWithdraw.setBackDrawable(resources.getDrawable(R.drawable.selector_btn_use_balance))
            switchButtonWithdraw.setThumbDrawable(resources.getDrawable(R.drawable.selector_thumb_use_balance))
        }
    }

    @SuppressLint("CheckResult")
    private fun initWidget() {
        toolbar_title.text = getString(R.string.google_verify)

        //解除绑定
        rlunbind.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            UnbindGoogleActiviity.start(this@GoogleVertifyActivity)
        }
        tvPhoneForUnbind.text = getString(R.string.verify_code)
        tvPhone.text = getString(R.string.verify_code)
        // A null googleSecretAuth counts as not bound. The bound flag picks which panel shows,
        // and only the unbound panel needs the QR code and secret.
        if (mUserInfo?.googleSecretAuth == true) {
            //已经绑定谷歌
            rootViewGoogleBind.visibility = View.VISIBLE
            rootViewGoogleUnbind.visibility = View.GONE
        } else {
            //未绑定谷歌
            rootViewGoogleBind.visibility = View.GONE
            rootViewGoogleUnbind.visibility = View.VISIBLE
            getGoogleInfo()
        }
        // Called after the panel visibility is set, because getImageCode uses that visibility to
        // choose which ImageView gets the captcha.
        getImageCode()
        btnBind.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            requestBindGoogle()
        }
        btnUnbind.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            requestUnBindGoogle()
        }
        copyAddress.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            ClipboardUtils.copyToClipboard(tvSign.text)
            ToastUtils.showShort(getString(R.string.had_copy_to_clipboard))
        }
        tvSendCodeUnbind.setCountDownListener(object : CountDownTextView.CountDownListener {
            override fun onSendClick() {
                // Type 1 is sent from the unbind panel and maps to the bizType that closes Google
                // verification in sendSmsCode.
                sendSmsCode(1)
            }
        })
        tvSendCode.setCountDownListener(object : CountDownTextView.CountDownListener {
            override fun onSendClick() {
                // Type 2 comes from the bind panel and maps to the bizType that opens Google
                // verification.
                sendSmsCode(2)
            }
        })
        // Both captcha images refresh through the same call. The new imageId replaces the old one,
        // so the code typed must match the latest image.
        ivImageCode.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            getImageCode()
        }
        ivImageCodeForBind.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            getImageCode()
        }
        // Set without firing the change event, so showing the saved state does not send a request.
        // The listener is attached only afterwards.
        switchButtonWithdraw.setCheckedNoEvent(mUserInfo?.withdrawGoogleAuthIsOpen!!)
        // Each user flip sends a request. On failure the switch returns to the old value, which the
        // saved user info still holds.
        switchButtonWithdraw.setOnCheckedChangeListener { buttonView, isChecked -> toggleVerify(isChecked) }
    }

    /**
     * 请求谷歌以及手机验证绑定
     */
    private fun requestBindGoogle() {
        // accountType tells the server whether the phone code was sent to the mobile number or to
        // the email. This matches the account choice in sendSmsCode.
        val googleCode = etGoogleCode.text.toString()
        val code = etPhoneCode.text.toString()
        val accountType = if (mUserInfo?.mobileAuth!!) "MOBILE" else "EMAIL"
        // The Google code is checked before the phone code, so with both empty only the
        // Google-code prompt shows and no request is sent.
        if (googleCode.isEmpty()) {
            ToastUtils.showShort(getString(R.string.please_input_google_verify_code))
            return
        }
        if (code.isEmpty()) {
            ToastUtils.showShort(getString(R.string.please_input_phone_verify_code))
            return
        }
        requestApi.bindGoogle(BindingGoogleReqVO(googleCode, code, accountType))
                .map(EmptyDataMessageFunction())
                .compose(RxUtils.applySchedulers(this))
                .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                    override fun onNext(emptyData: String) {
                        // Loads a new captcha after the bind succeeds.
                        this@GoogleVertifyActivity.getImageCode()
                        showMessage(getString(R.string.bind_success))
                        // Saving the flag lets later screens that read UserManager see the account
                        // as bound.
                        mUserInfo?.googleSecretAuth = true
                        UserManager.getInstance().saveUserInfo(mUserInfo!!)
                        //绑定谷歌
                        rootViewGoogleBind.visibility = View.VISIBLE
                        rootViewGoogleUnbind.visibility = View.GONE
                        finish()
                    }
                })
    }

    /**
     * 请求谷歌以及手机验证解绑
     */
    private fun requestUnBindGoogle() {
        // Reads the unbind panel's fields. Otherwise it follows the same validation and
        // account-type rule as requestBindGoogle.
        val googleCode = etGoogleCodeForUnbind.text.toString()
        val code = etPhoneCodeForUnbind.text.toString()
        val accountType = if (mUserInfo?.mobileAuth!!) "MOBILE" else "EMAIL"
        if (googleCode.isEmpty()) {
            ToastUtils.showShort(getString(R.string.please_input_google_verify_code))
            return
        }
        if (code.isEmpty()) {
            ToastUtils.showShort(getString(R.string.please_input_phone_verify_code))
            return
        }
        val body = closeGoogleReqV(googleCode, code, accountType)
        requestApi.closeGoogle(body).map(EmptyDataMessageFunction())
                .compose(RxUtils.applySchedulers(this))
                .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                    override fun onNext(emptyData: String) {
                        showMessage(getString(R.string.unbind_success))
                        // Clears the saved bound flag so the next visit opens the bind panel and
                        // fetches a new QR code.
                        mUserInfo?.googleSecretAuth = false
                        UserManager.getInstance().saveUserInfo(mUserInfo!!)
                        //解绑谷歌
                        rootViewGoogleBind.visibility = View.GONE
                        rootViewGoogleUnbind.visibility = View.VISIBLE
                        finish()
                    }
                })
    }

    private fun getGoogleInfo() {
        requestApi.getGoogleInfo(VersionInfo(""))
                .compose(RxUtils.applySchedulers(this))
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<GoogleInfo>(appComponent.rxErrorHandler()) {
                    override fun onNext(t: GoogleInfo) {
                        // Renders the returned qrCode text as a bitmap 114 dp wide, converted to
                        // pixels for this device.
                        qrCodeBitmap = QrCodeUtils.createQrCode(t.qrCode, ConvertUtils.dp2px(114f))
                        // This text is the source for both copy-to-clipboard actions.
                        tvSign.text = t.secret             //谷歌安全码
                    }
                })
    }

    override fun useEventBus(): Boolean {
        return true
    }

    @Subscriber
    fun onGetSendMsgCodeData(data: MsgSecurityData) {
        if (data.msgType == 3) {
            if (data.ticket.isNullOrEmpty() || data.randstr.isNullOrEmpty()) {
                return
            }
        }
    }

    private fun showMsgCheckDialog() {
        if (null != msgCheckDialog && msgCheckDialog!!.isShowing) {
            msgCheckDialog!!.dismiss()
        }
        msgCheckDialog = MsgCheckDialog(3, this@GoogleVertifyActivity, this@GoogleVertifyActivity)
        msgCheckDialog!!.show()
    }

    private var sendMsgType: Int = 0
    private var msgCheckDialog: MsgCheckDialog? = null
    /**
     * sendMsgType is stored in a field so the error callback can reset the countdown view that was
     * started.
     */
    private fun sendSmsCode(type: Int) {
        sendMsgType = type
        val imageCode: String
        // The bind panel is visible only for users who are already bound, so its image field
        // belongs to the unbinding form.
        if (rootViewGoogleBind.visibility == View.VISIBLE) {//unbinding
            imageCode = etImageCodeForUnBind.text.toString()
        } else {
            imageCode = etImageCode.text.toString()
        }
        if (imageCode.isEmpty()) {
            ToastUtils.showShort(getString(R.string.input_image_code))
            return
        }
        // The image code must be exactly 4 characters. For example, "12a" gets the wrong-code
        // toast and "" gets the input prompt, and in both cases no countdown starts and no request
        // is sent.
        if (imageCode.length != 4) {
            ToastUtils.showShort(getString(R.string.please_input_right_image_code))
            return
        }
        // The countdown starts before the request. onError resets it so the user can ask for a
        // code again.
        if (sendMsgType == 1) {
            tvSendCodeUnbind.startCountDown()
        } else {
            tvSendCode.startCountDown()
        }
        // Type 1 selects the turn-off business type. Any other value, including 2, selects
        // turn-on.
        val bizType = if (type == 1) "SEND_TYPE_OFF_Google" else "SEND_TYPE_OPEN_Google"
        // Sends to the mobile number when mobileAuth is true, otherwise to the email. account!!
        // needs the chosen field to be non-null.
        val account = if (mUserInfo?.mobileAuth!!) mUserInfo?.mobile else mUserInfo?.email
        val areaCode = mUserInfo?.areaCode
        // Sends the imageId from the most recent getImageCode response with the typed image code,
        // so the server can match the code to that captcha.
        requestApi.sendVerifyCode(SendVerifyCode(account!!, "0", imageCode, imageId, areaCode, "", "", "", bizType))
                .compose(RxUtils.applySchedulers(this))
                .map(EmptyDataMessageFunction())
                .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                    override fun onNext(emptyData: String) {
                        showMessage(getString(R.string.msg_send_suc))
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                        if (sendMsgType == 1) {
                            tvSendCodeUnbind.resetCountDown()
                        } else {
                            tvSendCode.resetCountDown()
                        }
                    }
                })
    }

    /**
     * Overwritten by each captcha response and read by sendSmsCode.
     */
    private var imageId = ""
    private fun getImageCode() {
        requestApi.getImageCode().compose(RxUtils.applySchedulers(this))
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<ImageCode>(appComponent.rxErrorHandler()) {
                    override fun onNext(imageCode: ImageCode) {
                        imageId = imageCode.imageId
                        // The captcha goes into the image view of whichever panel is showing.
                        if (rootViewGoogleBind.visibility == View.VISIBLE) {
                            ImageViewUtil.loadImage(this@GoogleVertifyActivity, ivImageCodeForBind, imageCode.url)
                        } else {
                            ImageViewUtil.loadImage(this@GoogleVertifyActivity, ivImageCode, imageCode.url)
                        }
                    }
                })
    }

    /**
     * Maps the switch to "1" for on and "0" for off, for the WITHDRAW scope.
     */
    private fun toggleVerify(isOpen: Boolean) {
        val type = if (isOpen) "1" else "0"
        requestApi.withdrawOpenGoogle(WithdrawOpenGoogle(type, "WITHDRAW"))
                .compose(RxUtils.applySchedulers(this))
                .map(EmptyDataMessageFunction())
                .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                    override fun onNext(emptyData: String) {
                        // Recovers the same boolean as isOpen from the string sent, then saves it
                        // so the next visit shows the switch in this state.
                        val isOpenVerify = type.contentEquals("1")
                        mUserInfo?.withdrawGoogleAuthIsOpen = isOpenVerify
                        UserManager.getInstance().saveUserInfo(mUserInfo!!)
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                        // Restores the previous position without firing the listener, so no second
                        // request is sent. For example, turning the switch on and failing puts it
                        // back to off.
                        switchButtonWithdraw.setCheckedNoEvent(!isOpen)
                    }
                })
    }

    @Subscriber
    private fun unbindSuc(unbindSuc: UnbindSuc) {
        finish()
    }
}
