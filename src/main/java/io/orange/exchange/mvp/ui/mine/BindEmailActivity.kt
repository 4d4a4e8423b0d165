/*
 * Lets a signed-in user bind an email address, or change it when the cached user info already has
 * emailAuth set. initData loads that user info, fetches an image captcha and wires the widgets.
 * The two send buttons call sendSmsCode, which checks the captcha text, starts the matching
 * countdown and requests a code, stopping the countdown again on error. The confirm button runs
 * checkPhone and then bindEmail, which marks the user as email-authorized, saves that, and closes
 * the screen. imageId is shared state: getImageCode fills it and sendSmsCode sends it with the
 * captcha text.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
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
import io.orange.exchange.customview.MsgCheckDialog
import io.orange.exchange.mvp.entity.MsgSecurityData
import io.orange.exchange.mvp.entity.request.BindingAccountReqVO
import io.orange.exchange.mvp.entity.request.SendVerifyCode
import io.orange.exchange.mvp.entity.response.ImageCode
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.setDinNextRegular
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_bind_email_new.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.Subscriber
import java.util.concurrent.TimeUnit

/**
 * 绑定邮箱
 */
class BindEmailActivity : BoxExActivity<IPresenter>(), IView {
    private lateinit var appComponent: AppComponent
    private var isEmailChecked = false
    private var msgCheckDialog: MsgCheckDialog? = null
    //验证码类型 0:手机验证码  1:邮箱验证码
    private var sendMsgType = 0
    private lateinit var requestApi: MineApi
    //图片验证码id
    private var imageId = ""
    /**
     * Snapshot taken in initData: emailAuth picks bind or change mode, and mobile and areaCode
     * feed the requests.
     */
    private var mUserInfo: UserInfo? = null
    private var checkPhoneSign = ""

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        // requestApi is lateinit, so it must be set here before initData calls getImageCode.
        requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    /**
     * Returning true leaves system bar setup to this screen, which calls setStatusBar in initData.
     */
    override fun isForbidSystemBarSet(): Boolean = true

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_bind_email_new
    }

    override fun initData(savedInstanceState: Bundle?) {
        setStatusBar()
        // Loaded before initWidget because the titles and hints depend on emailAuth.
        mUserInfo = UserManager.instance.getUserInfo()
        getImageCode()
        initWidget()
    }

    /**
     * Checks email, email code and phone code in that order and shows a toast only for the first
     * empty one. The image code is not checked here because it is only needed for sending codes.
     */
    private fun checkPhone() {
        val emailStr = this.etPhoneOrEmail.text.toString()
        val emailCode = this.etEmailCode.text.toString()
        val phoneCode = this.etPhoneCode.text.toString()
        when {
            emailStr.isEmpty() -> {
                ToastUtils.showShort(getString(R.string.please_input_email))
                return
            }
            emailCode.isEmpty() -> {
                ToastUtils.showShort(getString(R.string.please_input_email_code))
                return
            }
            phoneCode.isEmpty() -> {
                ToastUtils.showShort(getString(R.string.please_input_phone_code))
                return
            }
            else -> {
                bindEmail(emailStr,emailCode,phoneCode)
            }
        }

    }

    private fun checkEmail(phoneCode: String) {
    }

    private fun bindEmail(emailStr:String,emailCode:String,phoneCode:String) {
        // areaCode is null when no user info is cached, and it is passed on unchanged. The request
        // is tagged "EMAIL".
        val areaCode: String? = mUserInfo?.areaCode
            requestApi.bindAccount(
                BindingAccountReqVO(
                    emailStr,
                    areaCode,
                    emailCode,
                    phoneCode,"EMAIL"
                )
            ).map(EmptyDataMessageFunction())
                .compose(RxUtils.applySchedulers(this))
                .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                    // mUserInfo must be non-null here, otherwise the !! throws before the save.
                    override fun onNext(t: String) {
                        mUserInfo?.emailAuth = true
                        UserManager.instance.saveUserInfo(mUserInfo!!)
                        finish()
                    }
                })
    }

    @SuppressLint("CheckResult")
    private fun initWidget() {
        etPhoneOrEmail.setDinNextRegular(this)
        etImageCode.setDinNextRegular(this)
        etEmailCode.setDinNextRegular(this)
        etPhoneCode.setDinNextRegular(this)
        // This title is always overwritten by one of the two branches below.
        toolbar_title.text = getString(R.string.modify_login_pwd)
        if (mUserInfo?.emailAuth == true) {
            toolbar_title.text = getString(R.string.modify_email)
            tvPhone.text = getString(R.string.old_email_account)
            etPhoneOrEmail.hint = getString(R.string.input_old_email)
        } else {
            toolbar_title.text = getString(R.string.bind_email)
            tvPhone.text = getString(R.string.email_account)
            etPhoneOrEmail.hint = getString(R.string.please_input_email_account)
        }


        // throttleFirst drops taps within 500 ms of an accepted one. For example, taps at 0 ms and
        // 300 ms run checkPhone only once.
        val btnClickStream = btnSure.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
        btnClickStream.subscribe(Consumer {
            checkPhone()
        })

        val imageCode = ivImageCode.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
        imageCode.subscribe(Consumer {
            getImageCode()
        })
        // Type 0 sends to the stored mobile number, so it needs no typed input.
        tvSendCode.setCountDownListener(object : CountDownTextView.CountDownListener {
            override fun onSendClick() {
                sendSmsCode(0)
            }
        })
        // Type 1 sends to the typed address, so an empty field stops it before any captcha check.
        tvSendEmailCode.setCountDownListener(object : CountDownTextView.CountDownListener {
            override fun onSendClick() {
                val emailAddress = etPhoneOrEmail.text.toString()
                if (emailAddress.isEmpty()){
                    ToastUtils.showShort(getString(R.string.please_input_email_account))
                    return
                }
                sendSmsCode(1)
            }
        })


    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * For msgType 1, returns early when ticket or randstr is missing. Otherwise nothing further
     * happens.
     */
    @Subscriber
    fun onGetSendMsgCodeData(data: MsgSecurityData) {
        when (data.msgType) {
            1 -> {
                if (data.ticket.isNullOrEmpty() || data.randstr.isNullOrEmpty()) {
                    return
                }
            }
        }
    }

    /**
     * Dismisses a dialog that is already showing before creating a new one, so at most one is
     * visible.
     */
    private fun showMsgCheckDialog() {
        if (msgCheckDialog != null && msgCheckDialog!!.isShowing) {
            msgCheckDialog?.dismiss()
        }
        msgCheckDialog = MsgCheckDialog(1, this, this)
        msgCheckDialog?.show()
    }

    /**
     * type 0 requests a phone code and type 1 an email code. It is only reached from the two
     * countdown listeners.
     */
    private fun sendSmsCode(type: Int) {
        this.sendMsgType = type
        //验证图形验证码
        val imageCode = this.etImageCode.text.toString()
        when {
            imageCode.isEmpty() -> {
                ToastUtils.showShort(getString(R.string.input_image_code))
                return
            }
            // The captcha text must be exactly four characters. For example, "ab1" is rejected and
            // no request is sent.
            imageCode.length != 4 -> {
                ToastUtils.showShort(getString(R.string.please_input_right_image_code))
                return
            }
        }
        //开启验证按钮倒计时
        if (sendMsgType==0){
            tvSendCode.startCountDown()
        }else{
            tvSendEmailCode.startCountDown()
        }
        val account: String? = if (sendMsgType==0){
            mUserInfo?.mobile
        }else{
            etPhoneOrEmail.text.toString()
        }
        // Already-authorized users get the reset type, and others get the binding type.
        val smsType = if(mUserInfo?.emailAuth == true) "SEND_TYPE_RESET_MAIL" else "SEND_TYPE_MAILBOX_BINDING"
        val areaCode: String? =mUserInfo?.areaCode
        requestApi.sendVerifyCode(
            SendVerifyCode(
                account, "0", imageCode, this.imageId, areaCode, "",
                "", "", smsType
            )
        ).compose(RxUtils.applySchedulers(this))
            .map(EmptyDataMessageFunction())
            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                override fun onNext(emptyData: String) {
                    showMessage(getString(R.string.msg_send_suc))
                }

                // super.onError lets the shared error handler report the failure. The countdown is
                // then stopped so the user can send again right away.
                override fun onError(t: Throwable) {
                    super.onError(t)
                    if (sendMsgType==0){
                        tvSendCode.stopCountDown()
                    }else{
                        tvSendEmailCode.stopCountDown()
                    }
                }
            })
    }



    /**
     * Called on start and on each throttled tap of the image. Every response updates both imageId
     * and the displayed picture.
     */
    private fun getImageCode() {
        requestApi.getImageCode()
            .compose(RxUtils.applySchedulers(this))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<ImageCode>(appComponent.rxErrorHandler()) {
                override fun onNext(imageCode: ImageCode) {
                    this@BindEmailActivity.imageId = imageCode.imageId
                    ImageViewUtil.loadImage(this@BindEmailActivity, ivImageCode, imageCode.url)
                }
            })
    }

    companion object {
        /**
         * With a null activity, the intent is built but nothing is started.
         */
        fun start(activity: FragmentActivity?) {
            val intent = Intent(activity, BindEmailActivity::class.java)
            activity?.startActivity(intent)
        }
    }


}
