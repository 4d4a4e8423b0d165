/*
 * Lets the signed-in user bind a phone number to the account, or replace an existing one in two
 * stages. initData loads the cached user info, fetches an image captcha and sets up the form.
 * Accounts without a mobile see a bind form with an email code and an area code. Accounts with a
 * mobile must first verify the old number. The confirm button calls bindingAccount, checkAccount
 * or bindNewPhone, depending on whether a mobile exists and whether checkAccount has already
 * returned a sign. Code requests need the typed image code plus the image id from getImageCode,
 * and on success the cached user info is updated and the screen finishes.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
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
import io.orange.exchange.app.ResponseUnwrapFunction
import io.orange.exchange.customview.CountDownTextView
import io.orange.exchange.customview.MsgCheckDialog
import io.orange.exchange.mvp.entity.BindPhoneSuccess
import io.orange.exchange.mvp.entity.MsgSecurityData
import io.orange.exchange.mvp.entity.request.AccountInfoDto
import io.orange.exchange.mvp.entity.request.BindNewPhoneVo
import io.orange.exchange.mvp.entity.request.BindingAccountReqVO
import io.orange.exchange.mvp.entity.request.CheckAccountVo
import io.orange.exchange.mvp.entity.request.FollowRegisterDto
import io.orange.exchange.mvp.entity.request.SendVerifyCode
import io.orange.exchange.mvp.entity.response.AccountInfo
import io.orange.exchange.mvp.entity.response.CheckPhoneSign
import io.orange.exchange.mvp.entity.response.FollowRegister
import io.orange.exchange.mvp.entity.response.ImageCode
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.FollowApi
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_phone_pwd_new.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import java.util.concurrent.TimeUnit

/**
 * No presenter is used: every request goes straight through Retrofit services taken from the
 * AppComponent, and errors are routed to its rxErrorHandler.
 */
class BindPhoneActivity : BoxExActivity<IPresenter>(), IView {

    /**
     * Whether this user's mobile is empty decides which flow the screen runs, and that check is
     * repeated in several methods.
     */
    private var mUserInfo: UserInfo? = null
    private lateinit var appComponent: AppComponent
    /**
     * Set to true only after checkAccount succeeds for the old number. It switches the confirm
     * button from verifying the old number to binding the new one, and makes tvSendCode send to
     * the typed number.
     */
    private var isPhoneChecked = false
    private var sendMsgType = 0 // 0:邮箱验证码 1：手机验证码
    private lateinit var requestApi: MineApi
    private lateinit var followOrderApi: FollowApi
    private var msgCheckDialog: MsgCheckDialog? = null
    /**
     * Sign returned by checkAccount and passed to bindNewPhone to link the new binding to the
     * verified old number; it stays empty until then.
     */
    private var checkPhoneSign = ""
    /**
     * Id of the captcha image currently shown, replaced on each getImageCode response and sent
     * with every verify-code request, so it must match the image the user read the code from.
     */
    private var imageId = ""

    /**
     * The lateinit services assigned here are used by every request method, so any request made
     * before this runs fails with UninitializedPropertyAccessException.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
        followOrderApi = appComponent.repositoryManager().obtainRetrofitService(FollowApi::class.java)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_phone_pwd_new
    }

    /**
     * The user info must be loaded before initWidget, because initWidget chooses bind or modify
     * mode from the mobile field.
     */
    override fun initData(savedInstanceState: Bundle?) {
        setStatusBar()
        mUserInfo = UserManager.getInstance().getUserInfo()
        getImageCode()
        initWidget()
    }

    private fun bindPhone() {
        val phoneOrEmail = etPhoneOrEmail.text.toString()
        val emailCode = etEmailCode.text.toString()
        val phoneCode = etPhoneCode.text.toString()
        var areaCode = tvAreaCode.text.toString()
        // For example "+86" becomes "86"; the callees strip "+" again, which changes nothing.
        if (areaCode.contains("+")) {
            areaCode = areaCode.replace("+", "")
        }
        if (phoneOrEmail.isEmpty()) {
            ToastUtils.showShort(getString(R.string.please_input_phone_num))
            return
        }
        if (phoneCode.isEmpty()) {
            ToastUtils.showShort(getString(R.string.please_input_code))
            return
        }
        // No mobile goes to bindingAccount. A mobile that is not yet verified goes to checkAccount
        // with the typed old number and its code. A verified mobile that has a sign goes to
        // bindNewPhone with the typed new number.
        if (!mUserInfo?.mobile.isNullOrEmpty()) {
            if (isPhoneChecked && checkPhoneSign.isNotEmpty()) {
                //绑定新手机号
                bindNewPhone(phoneOrEmail, phoneCode, areaCode)
            } else {
             //校验手机号码
                checkPhone(phoneCode, phoneOrEmail)
            }
        } else {
            bindPhone(phoneOrEmail, emailCode, phoneCode, areaCode)
        }
    }

    /**
     * On success the form is reset for the new number: the sign is stored, the area code is shown,
     * and the number, image code and phone code fields are cleared.
     */
    private fun checkPhone(phoneCode: String, phoneOrEmail: String) {
        requestApi.checkAccount(CheckAccountVo("MOBILE", phoneCode, phoneOrEmail))
            .map(ResponseUnwrapFunction<CheckPhoneSign>())
            .compose(RxUtils.applySchedulers(this))
            .subscribe(object :
                ErrorHandleSubscriber<CheckPhoneSign>(appComponent.rxErrorHandler()) {
                override fun onNext(date: CheckPhoneSign) {
                    // Cancelling the running countdown lets a code for the new number be requested
                    // right away instead of after the old timer ends.
                    tvSendCode.cancelCountDown()
                    tvSendCode.text = getString(R.string.get_code)
                    tvAreaCode.visibility = View.VISIBLE
                    checkPhoneSign = date.sign
                    isPhoneChecked = true
                    tvPhone.text = getString(R.string.new_phone)
                    // Clearing the image code means a captcha must be typed again before the new
                    // number's code can be requested.
                    etImageCode.setText("")
                    etPhoneOrEmail.setText("")
                    etPhoneOrEmail.requestFocus()
                    etPhoneOrEmail.hint = getString(R.string.please_new_phone)
                    etPhoneCode.setText("")
                }
            })
    }

    private fun bindNewPhone(
        newPhone: String,
        newPhoneCode: String,
        phoneAreaCode: String
    ) {
        // The stored checkPhoneSign ties this request to the earlier checkAccount result; the area
        // code is sent without "+".
        requestApi.bindNewPhone(BindNewPhoneVo(newPhone, "MOBILE", checkPhoneSign, newPhoneCode, phoneAreaCode.replace("+","")))
            .map(EmptyDataMessageFunction())
            .compose(RxUtils.applySchedulers(this))
            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                override fun onNext(date: String) {
                    // The local cache is patched and saved rather than refetched. mUserInfo is
                    // dereferenced with !! because this path only runs when the user info had a
                    // mobile.
                    mUserInfo?.mobileAuth = true
                    mUserInfo?.mobile = newPhone
                    UserManager.getInstance().saveUserInfo(mUserInfo!!)
                    finish()
                }
            })
    }

    private fun bindPhone(
        phoneOrEmail: String,
        emailCode: String,
        phoneCode: String,
        phoneAreaCode: String
    ) {
        // Used only for accounts without a mobile; it carries both the email code and the phone
        // code with the "MOBILE" type.
        requestApi.bindingAccount(BindingAccountReqVO(phoneOrEmail, phoneAreaCode.replace("+",""), emailCode, phoneCode, "MOBILE"))
            .map(EmptyDataMessageFunction())
            .compose(RxUtils.applySchedulers(this))
            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                override fun onNext(date: String) {
                    //全局更新
                    mUserInfo?.mobileAuth = true
                    mUserInfo?.mobile = phoneOrEmail
                    UserManager.getInstance().saveUserInfo(mUserInfo!!)
                    // Unlike bindNewPhone, this path also posts BindPhoneSuccess so that EventBus
                    // subscribers elsewhere can react to the first binding.
                    EventBus.getDefault().post(BindPhoneSuccess(""))
                    finish()
                }
            })
    }

    /**
     * 注册 follow 账号， 获取相关信息查询交易所需的 accountId
     */
    private fun registerFollow(account: String) {
        if(account.contains(".") || account.contains("@")) {
            return
        }
        var followParam: FollowRegisterDto? = null
        if ("https://api.exchange.example/mobile/".contains("sydev")) {
            followParam = FollowRegisterDto(0, "b00001", account, "", "C", "1234")
        } else {
            followParam = FollowRegisterDto(0, "b00001", account, "", "C", "4567")
        }
        followOrderApi.registerFollow(followParam)
            .compose(RxUtils.applySchedulers(this))
            .map(ResponseDataFunction<FollowRegister>())
            .subscribe(object : ErrorHandleSubscriber<FollowRegister>(appComponent.rxErrorHandler()){
                override fun onNext(t: FollowRegister) {
                    if (t.userId.isNotEmpty()) {
                        UserSharedPreferences.getInstance().saveFollowUserId(account, t.userId)
                        requestAccountInfo(account, t.userId)
                    }
                }

            })
    }

    /**
     * 查询 accountId
     */
    private fun requestAccountInfo(account: String, userId: String) {
        val dto = AccountInfoDto(userId)
        followOrderApi.queryRealAccounts(dto)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<ArrayList<AccountInfo>>(appComponent.rxErrorHandler()){
                override fun onNext(t: ArrayList<AccountInfo>) {
                    if (t.size > 0) {
                        UserSharedPreferences.getInstance().saveFollowAccountId(account, t[0].accountId)
                        UserSharedPreferences.getInstance().saveFollowAccountType(account, t[0].accountTransType)
                    }
                }
            })
    }

    /**
     * The Disposables returned by the clicks subscriptions are not stored, which is what the
     * suppressed CheckResult warning is about.
     */
    @SuppressLint("CheckResult")
    private fun initWidget() {
        FontUtils.setDinMedium(etPhoneOrEmail, this)
        FontUtils.setDinMedium(etImageCode, this)
        FontUtils.setDinMedium(etEmailCode, this)
        FontUtils.setDinMedium(etPhoneCode, this)
        // Modify mode hides the email code row and the area code. The area code reappears only
        // after checkPhone succeeds.
        if (mUserInfo != null) {
            if (!mUserInfo?.mobile.isNullOrEmpty()) {
                toolbar_title.text = getString(R.string.modify_phone_bind)
                tvPhone.text = getString(R.string.old_phone_num)
                etPhoneOrEmail.hint = getString(R.string.please_input_old_phone_num)
                rlEmailCode.visibility = View.GONE
                tvAreaCode.visibility = View.GONE
                initWidgetDone()
                return
            }
        }
        initWidgetDefault()
        initWidgetDone()
    }

    private fun initWidgetDefault() {
        toolbar_title.text = getString(R.string.bind_phone)
        tvPhone.text = getString(R.string.phone_num)
        etPhoneOrEmail.hint = getString(R.string.please_input_want_bind_phone)
        rlEmailCode.visibility = View.VISIBLE
        tvAreaCode.visibility = View.VISIBLE
    }

    private fun initWidgetDone() {
        // throttleFirst passes the first tap and drops later taps within 500 ms. Taps at 0 ms and
        // 300 ms give one request, and a tap at 600 ms gives another.
        ivImageCode.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            getImageCode()
        }
        btnSure.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            bindPhone()
        }
        tvAreaCode.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            // The chosen area code comes back through onActivityResult.
            SelectedAreaCodeActivity.start(this, true)
        }
        tvSendEmailCode.setCountDownListener(object : CountDownTextView.CountDownListener {
            override fun onStartCountDown() {
                // The email code goes to the typed field when the account has a mobile, otherwise
                // to the stored email. The user info is reloaded first if it is still null.
                if (mUserInfo == null) {
                    mUserInfo = UserManager.getInstance().getUserInfo()
                }
                var phoneOrEmail = ""
                phoneOrEmail = if (!mUserInfo?.mobile.isNullOrEmpty()) {
                    etPhoneOrEmail.text.toString()
                } else {
                    mUserInfo?.email ?: ""
                }
                sendSmsCode(phoneOrEmail, 0)
            }
        })
        tvSendCode.setCountDownListener(object : CountDownTextView.CountDownListener {
            override fun onStartCountDown() {
                // Before verification, an account with a mobile gets its code on the stored
                // mobile, whatever is typed. A new binding, or stage two, uses the typed number.
                val phoneOrEmail = if (mUserInfo?.mobile.isNullOrEmpty() || isPhoneChecked) {
                    etPhoneOrEmail.text.toString()
                } else {
                    mUserInfo?.mobile
                }
                // Returning here leaves the countdown unstarted, because startCountDown is only
                // called inside sendSmsCode.
                if (phoneOrEmail.isNullOrEmpty()) {
                    ToastUtils.showShort(getString(R.string.please_input_phone_num))
                    return
                }
                sendSmsCode(phoneOrEmail, 1)
            }
        })
    }

    override fun useEventBus(): Boolean {
        return true
    }

    @Subscriber
    fun onGetSendMsgCodeData(data: MsgSecurityData) {
        if (data.msgType == 2) {
            if (data.ticket.isNullOrEmpty() || data.randstr.isNullOrEmpty()) {
                return
            }
        }
    }

    private fun showMsgCheckDialog() {
        if (msgCheckDialog != null && msgCheckDialog!!.isShowing) {
            msgCheckDialog!!.dismiss()
        }
        msgCheckDialog =
            MsgCheckDialog(
                2,
                this,
                this
            )
        msgCheckDialog!!.show()
    }

    /**
     * Records the type, then requires a target and a typed image code. It starts the matching
     * countdown and sends the request with the current imageId.
     */
    private fun sendSmsCode(phoneOrEmail: String?, sendCodeType: Int) {
        this.sendMsgType = sendCodeType
        if (phoneOrEmail.isNullOrEmpty()) return
        val imageCode = etImageCode.text.toString()
        if (imageCode.isEmpty()) {
            ToastUtils.showShort(getString(R.string.please_input_image_code))
            return
        }
        if (!mUserInfo?.mobile.isNullOrEmpty() && !isPhoneChecked) {
        }
        // The countdown starts before the request is sent, which blocks repeat taps while the
        // request is in flight.
        if (sendCodeType == 0) {
            tvSendEmailCode.startCountDown()
        } else {
            tvSendCode.startCountDown()
        }
        var phoneAreaCode = tvAreaCode.text.toString()
        if (phoneAreaCode.contains("+")) {
            phoneAreaCode = phoneAreaCode.replace("+", "")
        }
        // The choice depends only on whether a mobile is stored. Stage two still sends the reset
        // type, because mUserInfo.mobile stays set until bindNewPhone succeeds.
        val msgType = if (mUserInfo?.mobile.isNullOrEmpty()) {
            "SEND_TYPE_MOBILE_BINDING"
        } else {
            "SEND_TYPE_RESET_MOBILE"
        }
        requestApi.sendVerifyCode(
            SendVerifyCode(
                phoneOrEmail,
                "0",
                imageCode,
                imageId,
                phoneAreaCode,
                "",
                "",
                "",
                msgType
            )
        )
            .compose(RxUtils.applySchedulers(this))
            .map(EmptyDataMessageFunction())
            .subscribe(object :
                ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                override fun onNext(emptyData: String) {
                    showMessage(getString(R.string.msg_send_suc))
                }

                // After the error handler runs, the phone countdown is cancelled so another code
                // can be requested at once.
                override fun onError(t: Throwable) {
                    super.onError(t)
                    tvSendCode.cancelCountDown()
                }
            })
    }

    /**
     * 获取图片验证码
     */
    private fun getImageCode() {
        // Called on start and on each image tap. Each response replaces imageId, so later code
        // requests carry the id of the newest image.
        requestApi.getImageCode()
            .compose(RxUtils.applySchedulers(this))
            .map(ResponseUnwrapFunction<ImageCode>())
            .subscribe(object :
                ErrorHandleSubscriber<ImageCode>(appComponent.rxErrorHandler()) {
                override fun onNext(date: ImageCode) {
                    imageId = date.imageId
                    ImageViewUtil.loadImage(this@BindPhoneActivity, ivImageCode, date.url)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK result from the area code picker is applied. A missing or empty extra
        // shows a data error and leaves the current area code in place.
        if (requestCode == SelectedAreaCodeActivity.requestCode && resultCode == Activity.RESULT_OK) {
            val countryId =
                data?.getStringExtra(SelectedAreaCodeActivity.intentCountryId) ?: ""
            if (countryId.isNullOrEmpty()) {
                ToastUtils.showShort(getString(R.string.data_error))
                return
            }
            // The value is shown as returned; any "+" is removed later, when a request is built.
            tvAreaCode.text = countryId
        }
    }

    companion object {
        /**
         * With a null activity the intent is still built, but the safe call skips startActivity,
         * so nothing opens.
         */
        fun start(activity: FragmentActivity?) {
            val intent = Intent(activity, BindPhoneActivity::class.java)
            activity?.startActivity(intent)
        }
    }
}
