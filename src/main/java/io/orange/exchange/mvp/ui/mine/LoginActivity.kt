/*
 * Runs the login screen, where password login and SMS-code login share one activity and switch by
 * showing or hiding view groups. Both paths end in login(), which posts the credentials, stores
 * the returned user id and token, fetches the profile, and then asks the follow API whether a
 * follow account exists before saving profile details and opening MainActivity. A captcha image
 * fetched at start supplies imageId, which sendSmsCode sends together with the typed captcha text.
 * The follow helpers chain a token login, an optional follow registration and a real-account
 * query, saving the resulting ids per account. EventBus delivery is on, so MsgSecurityData posts
 * reach the subscriber method.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.jaeger.library.StatusBarUtil
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.MainActivity
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.EmptyDataMessageFunction
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.app.ResponseUnwrapFunction
import io.orange.exchange.customview.CountDownTextView
import io.orange.exchange.customview.MsgCheckDialog
import io.orange.exchange.mvp.entity.BaseResponse
import io.orange.exchange.mvp.entity.MsgSecurityData
import io.orange.exchange.mvp.entity.request.AccountInfoDto
import io.orange.exchange.mvp.entity.request.FollowRegisterDto
import io.orange.exchange.mvp.entity.request.LoginBean
import io.orange.exchange.mvp.entity.request.LoginTokenDto
import io.orange.exchange.mvp.entity.request.SendVerifyCode
import io.orange.exchange.mvp.entity.response.AccountInfo
import io.orange.exchange.mvp.entity.response.FollowRegister
import io.orange.exchange.mvp.entity.response.ImageCode
import io.orange.exchange.mvp.entity.response.LoginToken
import io.orange.exchange.mvp.entity.response.LoginVo
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.FollowApi
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.DESUtil
import io.orange.exchange.utils.DeviceUtils
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.TextViewUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_login.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.jetbrains.anko.doAsync
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * Uses the plain IPresenter type and issues every request itself, through Retrofit services taken
 * from the AppComponent.
 */
class LoginActivity : BoxExActivity<IPresenter>(), IView {

    companion object {
        const val DEFAULT_CODE = 0

        /**
         * Sets FLAG_ACTIVITY_NEW_TASK so that a non-activity context can launch the screen. A null
         * context makes the call do nothing because of the safe call. The isTokenExpired extra
         * later decides where back navigation goes.
         */
        fun start(context: Context?, isTokenExpired: Boolean) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra("isTokenExpired", isTokenExpired)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context?.startActivity(intent)
        }
    }

    /**
     * These three are assigned only in setupActivityComponent. Every request and error handler
     * below reads them, so they must be set before initData calls getImageCode.
     */
    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: MineApi
    private lateinit var followOrderApi: FollowApi
    private var isShowPwd = false
    private var msgCheckDialog: MsgCheckDialog? = null
    /**
     * Holds the id of the captcha image loaded most recently. It is empty until the first response
     * and is replaced on every refresh, so the typed captcha has to match the image currently
     * shown.
     */
    private var imageId = ""
    /**
     * Only ever assigned from getBooleanExtra, so it is never null in practice; the comparisons
     * use == true because of the nullable type.
     */
    private var isTokenExpired: Boolean? = false

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        followOrderApi = appComponent.repositoryManager().obtainRetrofitService(FollowApi::class.java)
        requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    override fun isForbidSystemBarSet(): Boolean = false

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_login
    }

    /**
     * If the screen was opened because a token expired, MainActivity is started before finishing.
     * Otherwise the screen just closes and returns to whatever launched it.
     */
    override fun onBackPressed() {
        if (isTokenExpired==true){
            startActivity(MainActivity.newIntent(this))
            finish()
        }
        else {
            finish()
        }
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        // Defaults to false when the extra is absent, for example when the activity is started
        // without start().
        isTokenExpired = intent.getBooleanExtra("isTokenExpired", false)

        StatusBarUtil.setLightMode(this)
        // Loads the captcha at startup so that imageId is already set by the time the user asks
        // for an SMS code.
        getImageCode()
        ivShowPwd.isSelected = false
        // throttleFirst lets only the first tap in any 500 ms window through, so a quick double
        // tap flips isShowPwd once rather than twice.
        ivShowPwd.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            isShowPwd = !isShowPwd
            showOrHidePwd()
        }

        // Uses the same branching as onBackPressed, so the on-screen back button and the system
        // back button behave alike.
        tvPreStep.clicks().subscribe {
            if(isTokenExpired==true)
            {
                startActivity(MainActivity.newIntent(this))
                finish()
            }
            else{
                finish()
            }
        }



        tvForgetPwd.clicks().subscribe {
            RegisterActivity.start(this@LoginActivity, RegisterActivity.FORGOT_PWD_TYPE)
        }

        tvRegister.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            RegisterActivity.start(this@LoginActivity, DEFAULT_CODE)
        }

        tvRegister1.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            RegisterActivity.start(this@LoginActivity, DEFAULT_CODE)
        }

        // The password path reads etPhoneOrEmail1, while the SMS path reads etPhoneOrEmail. An
        // empty account or password shows a toast and returns before any request is made. The SMS
        // code is passed as an empty string.
        tvLogin.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            val emailOrPhoneNo1 = etPhoneOrEmail1.text.toString()
            val pwd = etPwd.text.toString()

            if (emailOrPhoneNo1.isEmpty()) {
                ToastUtils.showShort(getString(R.string.please_input_account))
                return@subscribe
            }
            if (pwd.isEmpty()) {
                ToastUtils.showShort(getString(R.string.please_input_pwd))
                return@subscribe
            }
            login(emailOrPhoneNo1, pwd,"")
        }

        //验证码登录
        tvCodeLogin.setOnClickListener {
            // Switches to code login by hiding the password form together with llbottom. login()
            // checks whether llbottom is visible to choose between "password" and "verifyCode".
            llinputphone.visibility=View.GONE
            llinputpwd.visibility=View.GONE
            rlchangelogin.visibility=View.GONE
            rlchangelogin.visibility=View.GONE
            tvLogin.visibility=View.GONE
            tvLogin.visibility=View.GONE
            llbottom.visibility=View.GONE
            llphonelogin.visibility=View.VISIBLE
        }
        //密码登录
        tvPwdLogin.setOnClickListener {
            // Shows llbottom again, so the next call to login() sends the "password" mode.
            llinputphone.visibility=View.VISIBLE
            llinputpwd.visibility=View.VISIBLE
            rlchangelogin.visibility=View.VISIBLE
            rlchangelogin.visibility=View.VISIBLE
            tvLogin.visibility=View.VISIBLE
            tvLogin.visibility=View.VISIBLE
            llbottom.visibility=View.VISIBLE
            llphonelogin.visibility=View.GONE

        }

        // Email mode hides tvAreaCode. sendSmsCode checks for that GONE state and then sends an
        // empty area code.
        tvSwitchEmail.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            if(UserSharedPreferences.getInstance().isNightVersion())
            {
                TextViewUtils.setTextColor(this@LoginActivity, tvSwitchPhoneNo, R.color.k_line_tv_grayre_night)
            }else{
                TextViewUtils.setTextColor(this@LoginActivity, tvSwitchPhoneNo, R.color.k_line_tv_grayre)
            }
            TextViewUtils.setTextColor(this@LoginActivity, tvSwitchEmail, R.color.bgGray)
            lineSwitchEmail.visibility = View.VISIBLE
            tvAreaCode.visibility = View.GONE
            tvAreaCodeLine.visibility = View.GONE
            lineSwitchPhoneNo.visibility = View.GONE
            etPhoneOrEmail.hint = getString(R.string.please_input_email_address)
        }

        // Phone mode shows the area code again. The selected tab is colored bgGray, and the other
        // tab gets the day or night gray depending on the saved theme.
        tvSwitchPhoneNo.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            if(UserSharedPreferences.getInstance().isNightVersion())
            {
                TextViewUtils.setTextColor(this@LoginActivity, tvSwitchEmail, R.color.k_line_tv_grayre_night)
            }else{
                TextViewUtils.setTextColor(this@LoginActivity, tvSwitchEmail, R.color.k_line_tv_grayre)
            }
            TextViewUtils.setTextColor(this@LoginActivity, tvSwitchPhoneNo, R.color.bgGray)
            lineSwitchEmail.visibility = View.GONE
            lineSwitchPhoneNo.visibility = View.VISIBLE
            tvAreaCode.visibility = View.VISIBLE
            tvAreaCodeLine.visibility = View.VISIBLE
            etPhoneOrEmail.hint = getString(R.string.please_input_phone_num)
        }

        tvAreaCode.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            SelectedAreaCodeActivity.start(this, true)
        }

        // Tapping the image loads a new captcha, which also replaces imageId.
        ivImageCode1.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            getImageCode()
        }
        // Simulates a tap at setup, so phone-number mode, with the area code visible, is the
        // starting state.
        tvSwitchPhoneNo.performClick()

        // CountDownTextView calls onSendClick. The account and captcha are checked here, and
        // sendSmsCode checks the captcha once more before it starts the countdown.
        tvSendCode.setCountDownListener(object : CountDownTextView.CountDownListener {
            override fun onSendClick() {
                val emailOrPhoneNo = etPhoneOrEmail.text.toString()
                val imageCode = etImageCode.text.toString()
                if (emailOrPhoneNo.isEmpty()) {
                    ToastUtils.showShort(getString(R.string.please_input_account))
                    return
                }
                if (imageCode.isEmpty()) {
                    ToastUtils.showShort(getString(R.string.please_input_image_code))
                    return
                }
                sendSmsCode(emailOrPhoneNo)
            }
        })
        // The SMS path needs both the account and the code. It passes an empty password to
        // login().
        btnNext.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            val emailOrPhoneNo = etPhoneOrEmail.text.toString()
            if (emailOrPhoneNo.isEmpty()) {
                ToastUtils.showShort(getString(R.string.please_input_account))
                return@subscribe
            }
            val smsCode = etVerifyCode.text.toString()
            if (smsCode.isEmpty()) {
                ToastUtils.showShort(getString(R.string.please_input_code))
                return@subscribe
            }
            login(emailOrPhoneNo, "",smsCode)
        }

        // Puts focus on the password-path account field. onResume does the same, so focus comes
        // back after the register or area-code screens close.
        etPhoneOrEmail1.requestFocus()
    }

    override fun onResume() {
        super.onResume()
        etPhoneOrEmail1.requestFocus()
    }

    /**
     * Starts the countdown before the request is sent. An error resets it so the user can send
     * again. On success, the server message is replaced with a fixed success text.
     */
    private fun sendSmsCode(emailOrPhoneNo: String) {
        val imageCode = etImageCode.text.toString()
        if (imageCode.isEmpty()) {
            ToastUtils.showShort(getString(R.string.please_input_image_code))
            return
        }
        tvSendCode.startCountDown()

        // Strips the plus sign from the displayed code; for example, "+44" becomes "44".
        var mCurrentAreaCode = tvAreaCode.text.toString()
        if (mCurrentAreaCode.contains("+")) {
            mCurrentAreaCode = mCurrentAreaCode.replace("+", "")
        }
        val type = "SEND_TYPE_LOGIN"

        // Sends an area code only while it is visible. In email mode the code field is "".
        val areaCode = if (tvAreaCode.visibility == View.GONE) {
            ""
        } else {
            mCurrentAreaCode.replace("+", "")
        }
        // Sends the account, the captcha text paired with imageId, and the type "SEND_TYPE_LOGIN".
        // EmptyDataMessageFunction turns the response into the String that onNext receives.
        requestApi.sendVerifyCode(
            SendVerifyCode(
                emailOrPhoneNo,
                "0",
                imageCode,
                imageId,
                areaCode,
                "",
                "",
                "",
                type
            )
        )
            .compose(RxUtils.transform(this@LoginActivity))
            .map(EmptyDataMessageFunction())
            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                override fun onNext(message: String) {
                    showMessage(getString(R.string.msg_send_suc))
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    tvSendCode.resetCountDown()
                }
            })
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * 获取图形验证码
     */
    private fun getImageCode() {
        // ResponseDataFunction unwraps the ImageCode. On success, imageId is stored and the image
        // at data.url is loaded into ivImageCode1. On failure, the error handler takes over and
        // imageId keeps its earlier value.
        requestApi.getImageCode()
            .compose(RxUtils.transform(this@LoginActivity))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<ImageCode>(appComponent.rxErrorHandler()) {
                override fun onNext(data: ImageCode) {
                    imageId = data.imageId
                    ImageViewUtil.loadImage(this@LoginActivity, ivImageCode1, data.url)
                }
            })
    }


    /**
     * EventBus calls this for each posted MsgSecurityData, which works only because useEventBus
     * returns true. The data is logged first.
     */
    @Subscriber
    fun onGetSendMsgCodeData(data: MsgSecurityData) {
        LogUtils.i("data:" + data)
        data.apply {
            // A verified result of message type 7 is received, but nothing is done with it yet.
            if (msgType == 7 && !ticket.isNullOrEmpty() && !randstr.isNullOrEmpty()) {
            }
        }

    }

    /**
     * Any dialog still showing is dismissed before the reference is replaced, so the earlier
     * window does not stay on screen after a new MsgCheckDialog of type 7 is shown.
     */
    private fun showMsgCheckDialog() {
        if (msgCheckDialog != null && msgCheckDialog!!.isShowing)
            msgCheckDialog!!.dismiss()
        msgCheckDialog = MsgCheckDialog(7, this, this)
        msgCheckDialog?.show()
    }

    /**
     * The mode comes only from whether llbottom is visible. The password goes through
     * DESUtil.encryptThreeDESECB even when it is empty, and the code field is read from
     * etVerifyCode.
     */
    private fun login(emailOrPhoneNo: String, pwd: String,smsCode: String) {
        var model = ""
        if(llbottom.visibility==View.VISIBLE)
        {
             model = "password"
        }else{
            model = "verifyCode"
        }

        // ResponseDataFunction unwraps a LoginVo. The flatMap saves the user id and token before
        // fetchUserInfo is subscribed, and the second ResponseDataFunction unwraps the UserInfo. A
        // failure at any step goes to the rx error handler and stops the chain.
        requestApi.loginUser(
            LoginBean(
                emailOrPhoneNo,
                DESUtil.encryptThreeDESECB(pwd, false),
                DeviceUtils.getUniqueId(this),
                model,
                etVerifyCode.text.toString(),
                "MOBILE"
            )
        ).map(ResponseDataFunction())
            .flatMap(object : Function<LoginVo, Observable<BaseResponse<UserInfo>>> {
                override fun apply(t: LoginVo): Observable<BaseResponse<UserInfo>> {
                    UserManager.getInstance().setUserId(t.userId)
                    UserSharedPreferences.getInstance().saveToken(t.token)
                    return requestApi.fetchUserInfo()
                }
            })
            .compose(RxUtils.transform(this@LoginActivity))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<UserInfo>(appComponent.rxErrorHandler()) {
                // The follow-account check starts only after the profile has arrived. If this
                // check fails, the token and user id saved earlier stay stored, but none of the
                // steps in handleFollowResult run and the screen stays open.
                override fun onNext(userInfo: UserInfo) {

                    // 请求是否已经注册跟单
                    followOrderApi.hasFollowAccount()
                        .compose(RxUtils.transform(this@LoginActivity, true))
                        .map(ResponseDataFunction<Boolean>())
                        .subscribe(object : ErrorHandleSubscriber<Boolean>(appComponent.rxErrorHandler()){
                            override fun onNext(t: Boolean?) {
                                handleFollowResult(t!!)
                            }

                            // Saves the follow flag and the user info, then posts userInfo on
                            // EventBus. The account and password are written on a background
                            // thread through doAsync. The avatar and nickname are saved only when
                            // they are not empty, so stored values are not overwritten with
                            // blanks. Finally "ismnpan" is cleared, and MainActivity is opened
                            // before this screen finishes.
                            private fun handleFollowResult(t: Boolean) {
                                SPUtils.getInstance().put("open_follow", t)
                                UserManager.getInstance().saveUserInfo(userInfo)
                                EventBus.getDefault().post(userInfo)
                                doAsync {
                                    UserSharedPreferences.getInstance().saveLoginAccount(emailOrPhoneNo)
                                    UserSharedPreferences.getInstance().saveLoginPwd(pwd)
                                }
                                if (!userInfo.icon.isNullOrEmpty()) {
                                    UserSharedPreferences.getInstance().saveUserAvatar(userInfo.icon!!)
                                }
                                if (!userInfo.nickName.isNullOrEmpty()) {
                                    UserSharedPreferences.getInstance().saveUserName(userInfo.nickName!!)
                                }
                                SharedPrefUtils.putBoolean2("ismnpan", false)
                                ToastUtils.showShort(getString(R.string.login_success))
                                startActivity(MainActivity.newIntent(this@LoginActivity))
                                finish()
                            }

                            // Passes the error to the shared handler, so no navigation happens.
                            override fun onError(t: Throwable?) {
                                super.onError(t)
                            }
                        })
                }
            })
    }


    private fun setPushAlias(userId: String) {
    }


    /**
     * Toggles between visible and masked password input types and mirrors the state on ivShowPwd.
     * setSelection keeps the cursor at the end of the text after the input type changes.
     */
    private fun showOrHidePwd() {
        if (isShowPwd) {
            ivShowPwd.isSelected = true
            etPwd.inputType = EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            ivShowPwd.isSelected = false
            etPwd.inputType = EditorInfo.TYPE_TEXT_VARIATION_PASSWORD or EditorInfo.TYPE_CLASS_TEXT
        }
        etPwd.setSelection(etPwd.text.length)
    }

    private fun requestLoginToken(userInfo: UserInfo, originAccount: String, pwd: String) {
        // 先判断是否有绑定手机号
        var account: String? = originAccount
        if (account!!.contains(".") || account.contains("@")) {
            account = userInfo.mobile
        }
        if (account.isNullOrEmpty()) {
            ToastUtils.showShort(getString(R.string.login_success))
            finish()
            return
        }
        val encryptPwd = DESUtil.encryptThreeDESECB(pwd, false);
        // The client credentials and the last field are chosen by whether the host contains
        // "sydev". The saved service line is checked when one exists, and a fixed host string
        // otherwise.
        val selectedHttpServiceHost = UserSharedPreferences.getInstance().getHttpServiceLine()
        val loginDto =
            if (selectedHttpServiceHost.isNullOrEmpty()) {
                if ("https://api.sample-host.example/mobile/".contains("sydev")) {
                    LoginTokenDto(
                        account,
                        "YOUR_DEV_CLIENT_ID",
                        "YOUR_DEV_CLIENT_SECRET",
                        "pwd",
                        encryptPwd,
                        "1234"
                    )
                } else {
                    LoginTokenDto(
                        account,
                        "YOUR_CLIENT_ID",
                        "YOUR_CLIENT_SECRET",
                        "pwd",
                        encryptPwd,
                        "4567"
                    )
                }

            } else {
                if (selectedHttpServiceHost.contains("sydev")) {
                    LoginTokenDto(
                        account,
                        "YOUR_DEV_CLIENT_ID",
                        "YOUR_DEV_CLIENT_SECRET",
                        "pwd",
                        encryptPwd,
                        "1234"
                    )
                } else {
                    LoginTokenDto(
                        account,
                        "YOUR_CLIENT_ID",
                        "YOUR_CLIENT_SECRET",
                        "pwd",
                        encryptPwd,
                        "4567"
                    )
                }
            }

        val finalAccount = account
        // The token login runs on the io scheduler. A response code of "317" starts
        // requestRegisterFollow and returns an empty Observable, so onNext below does not run for
        // this chain. Any other code saves the follow user id under originAccount and then queries
        // the real accounts.
        followOrderApi.loginWithToken(loginDto)
            .subscribeOn(Schedulers.io())
            .flatMap(object : Function<BaseResponse<*>, Observable<BaseResponse<ArrayList<AccountInfo>>>> {
                override fun apply(baseResponse: BaseResponse<*>): Observable<BaseResponse<ArrayList<AccountInfo>>> {
                    return if (baseResponse.code.contentEquals("317")) {
                        requestRegisterFollow(userInfo, finalAccount)
                        Observable.empty()
                    } else {
                        UserSharedPreferences.getInstance()
                            .saveFollowUserId(
                                originAccount,
                                (baseResponse.data as LoginToken?)?.userId!!
                            )
                        followOrderApi.queryRealAccounts(AccountInfoDto((baseResponse.data as LoginToken).userId))
                    }
                }
            })
            .subscribeOn(AndroidSchedulers.mainThread())
            .map(ResponseUnwrapFunction<ArrayList<AccountInfo>>())
            .subscribe(object : ErrorHandleSubscriber<ArrayList<AccountInfo>>(appComponent.rxErrorHandler()) {
                // Only the first account is saved, keyed by the resolved account. An empty list
                // saves nothing, but the success toast and finish still happen.
                override fun onNext(t: ArrayList<AccountInfo>?) {
                    if (t!!.size > 0) {
                        UserSharedPreferences.getInstance().saveFollowAccountId(finalAccount, t.get(0).accountId)
                        UserSharedPreferences.getInstance().saveFollowAccountType(finalAccount, t.get(0).accountTransType)
                    }
                    ToastUtils.showShort(getString(R.string.login_success))
                    finish()
                }

            })

    }

    /**
     * Resolves the account the same way requestLoginToken does. The registration DTO carries
     * originAccount, while requestAccountInfo receives the resolved account and the new user id.
     */
    private fun requestRegisterFollow(userInfo: UserInfo, originAccount: String) {
        var account: String = originAccount
        if (account.contains(".") || account.contains("@")) {
            account = userInfo.mobile!!
        }
        if (account.isEmpty()) {
            ToastUtils.showShort(getString(R.string.login_success))
            finish()
            return
        }
        val registerDto: FollowRegisterDto
        // The last DTO field is chosen by whether the fixed host string contains "sydev".
        if ("https://api.sample-host.example/mobile/".contains("sydev")) {
            registerDto = FollowRegisterDto(
                0,
                "b00001",
                originAccount,
                "",
                "C",
                "1234"
            );
        } else {
            registerDto = FollowRegisterDto(
                0,
                "b00001",
                originAccount,
                "",
                "C",
                "4567"
            );
        }
        val finalAccount = account
        followOrderApi.registerFollow(registerDto)
            .subscribeOn(Schedulers.io())
            .subscribeOn(AndroidSchedulers.mainThread())
            .map(ResponseUnwrapFunction<FollowRegister>())
            .subscribe(object : ErrorHandleSubscriber<FollowRegister?>(appComponent.rxErrorHandler()) {
                // Saves the new follow user id under originAccount before the real accounts are
                // fetched for it.
                override fun onNext(t: FollowRegister?) {
                    // 注册成功
                    UserSharedPreferences.getInstance().saveFollowUserId(originAccount, t!!.userId)
                    requestAccountInfo(finalAccount, t.userId!!)
                }

            })

    }

    /**
     * Queries the real accounts for userId and stores the first one under mobile. An empty list
     * still ends with the success toast and finish.
     */
    private fun requestAccountInfo(mobile: String, userId: String) {
        val accountInfoDto = AccountInfoDto(userId)
        followOrderApi.queryRealAccounts(accountInfoDto)
            .subscribeOn(Schedulers.io())
            .subscribeOn(AndroidSchedulers.mainThread())
            .map(ResponseUnwrapFunction<ArrayList<AccountInfo>>())
            .subscribe(object : ErrorHandleSubscriber<ArrayList<AccountInfo>>(appComponent.rxErrorHandler()) {
                override fun onNext(t: ArrayList<AccountInfo>?) {
                    if (t!!.size > 0) {
                        UserSharedPreferences.getInstance().saveFollowAccountId(mobile, t.get(0).accountId)
                        UserSharedPreferences.getInstance().saveFollowAccountType(mobile, t.get(0).accountTransType)
                    }
                    ToastUtils.showShort(getString(R.string.login_success))
                    finish()
                }

            })
    }

    /**
     * Only an OK result for the area-code request is handled. The returned country string is shown
     * as is, and sendSmsCode strips any "+" later. An empty or missing value shows data_error and
     * keeps the current code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SelectedAreaCodeActivity.requestCode && resultCode == Activity.RESULT_OK) {
            val country = data?.getStringExtra(SelectedAreaCodeActivity.intentCountryId)
            if (country.isNullOrEmpty()) {
                ToastUtils.showShort(getString(R.string.data_error))
                return
            }
            tvAreaCode.text = country
        }
    }

}
