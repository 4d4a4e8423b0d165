/*
 * Screen that serves both new-account registration and password recovery. The "type" extra picks
 * which titles and tips it shows. On start it loads an image captcha and keeps its id in imageId.
 * The send-code button checks the account and captcha, starts a countdown, and asks the server for
 * a verification code. The next button checks input lengths and hands the account, codes, captcha
 * id and area code to SetPwdActivity. requestApi and appComponent are set in
 * setupActivityComponent and read by getImageCode from initData, so that setup must run first.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ToastUtils
import com.jaeger.library.StatusBarUtil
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
import io.orange.exchange.mvp.entity.request.SendVerifyCode
import io.orange.exchange.mvp.entity.response.ImageCode
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.TextViewUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.Subscriber
import java.util.concurrent.TimeUnit

class RegisterActivity : BoxExActivity<IPresenter>(), IView {

    /**
     * REGISTER_TYPE and FORGOT_PWD_TYPE are the values carried in the "type" extra that start puts
     * on the intent.
     */
    companion object {
        const val REGISTER_TYPE = 0
        const val FORGOT_PWD_TYPE = 1
        fun start(activity: FragmentActivity?, type: Int) {
            val intent = Intent(activity, RegisterActivity::class.java)
            intent.putExtra("type", type)
            activity?.startActivity(intent)
        }
    }

    /**
     * Read from the "type" extra with a default of 0, so a missing extra means registration. Any
     * value other than 0 takes the forgot-password branch everywhere it is checked. It is also
     * passed on to SetPwdActivity.
     */
    private var pwdType: Int = 0
    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: MineApi
    /**
     * Stays empty until the first captcha response arrives and is replaced on each refresh. It is
     * sent with both the code request and the next step, so it must belong to the image currently
     * shown.
     */
    private var imageId: String = ""

    /**
     * Both lateinit fields get their values only here; reading either one before this call throws.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent;
        this.requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    /**
     * Assigned only by showMsgCheckDialog, and stays null until then.
     */
    private var msgCheckDialog: MsgCheckDialog? = null

    override fun isForbidSystemBarSet(): Boolean = false

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.activity_register

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {

        StatusBarUtil.setLightMode(this);

        // The captcha request is asynchronous, so the image and imageId fill in later, after the
        // labels below are set.
        getImageCode()
        pwdType = intent.getIntExtra("type", 0)
        if (pwdType == REGISTER_TYPE) {
            findViewById<TextView>(R.id.tvRegisterTitle).text = getString(R.string.new_user_register)
            findViewById<TextView>(R.id.tvLoginSpec).text = getString(R.string.had_account)
            findViewById<LinearLayout>(R.id.logintips).visibility = View.VISIBLE

        } else {
            findViewById<TextView>(R.id.tvRegisterTitle).text = getString(R.string.forgot_pwd)
            findViewById<TextView>(R.id.tvLoginSpec).text = getString(R.string.remenber_pwd)

            // In recovery mode a logged-in user gets no "log in instead" tip; a logged-out user
            // still sees it.
            if (UserManager.getInstance().isLogin()) {
                findViewById<LinearLayout>(R.id.logintips).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.logintips).visibility = View.VISIBLE
            }
        }
        findViewById<TextView>(R.id.tvPreStep).clicks().subscribe {
            finish()
        }

        // The countdown listener checks that account and captcha are non-empty before calling
        // sendSmsCode. A failed check only shows a toast and does not start the countdown.
        findViewById<CountDownTextView>(R.id.tvSendCode).setCountDownListener(object : CountDownTextView.CountDownListener {
            override fun onSendClick() {
                val phoneOrEmail = findViewById<EditText>(R.id.etPhoneOrEmail).text.toString()
                val imageCode = findViewById<EditText>(R.id.etImageCode).text.toString()

                if (phoneOrEmail.isEmpty()) {
                    ToastUtils.showShort(getString(R.string.please_input_account));
                    return;
                }
                if (imageCode.isEmpty()) {
                    ToastUtils.showShort(getString(R.string.please_input_image_code));
                    return;
                }

                sendSmsCode(phoneOrEmail)

            }

        })

        // throttleFirst passes the first click and drops any further clicks within the next 500
        // ms.
        findViewById<TextView>(R.id.tvLogin).clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            LoginActivity.start(this, false)
        }

        // Email mode hides the area code views. sendSmsCode checks that hidden state and then
        // sends an empty area code.
        findViewById<TextView>(R.id.tvSwitchEmail).clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            if (UserSharedPreferences.getInstance().isNightVersion()) {
                TextViewUtils.setTextColor(this, findViewById(R.id.tvSwitchPhoneNo), R.color.k_line_tv_grayre_night)
            } else {
                TextViewUtils.setTextColor(this, findViewById(R.id.tvSwitchPhoneNo), R.color.k_line_tv_grayre)
            }
            TextViewUtils.setTextColor(this, findViewById(R.id.tvSwitchEmail), R.color.bgGray)
            findViewById<View>(R.id.lineSwitchEmail).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvAreaCode).visibility = View.GONE
            findViewById<View>(R.id.tvAreaCodeLine).visibility = View.GONE
            findViewById<View>(R.id.lineSwitchPhoneNo).visibility = View.GONE

            findViewById<EditText>(R.id.etPhoneOrEmail).hint=getString(R.string.please_input_email_address)
        }

        // Phone mode shows the area code field again and highlights the phone tab in the non-night
        // or night gray variant.
        findViewById<TextView>(R.id.tvSwitchPhoneNo).clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            if (UserSharedPreferences.getInstance().isNightVersion()) {
                TextViewUtils.setTextColor(this, findViewById(R.id.tvSwitchEmail), R.color.k_line_tv_grayre_night)
            } else {
                TextViewUtils.setTextColor(this, findViewById(R.id.tvSwitchEmail), R.color.k_line_tv_grayre)
            }
            TextViewUtils.setTextColor(this, findViewById(R.id.tvSwitchPhoneNo), R.color.bgGray)
            findViewById<View>(R.id.lineSwitchEmail).visibility = View.GONE
            findViewById<View>(R.id.lineSwitchPhoneNo).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvAreaCode).visibility = View.VISIBLE
            findViewById<View>(R.id.tvAreaCodeLine).visibility = View.VISIBLE
            findViewById<EditText>(R.id.etPhoneOrEmail).hint=getString(R.string.please_input_phone_num)
        }

        // This simulated click runs the phone-mode handler above, so the screen opens in phone
        // mode. It also starts that button's 500 ms throttle window.
        findViewById<TextView>(R.id.tvSwitchPhoneNo).performClick()

        // The chosen code comes back through onActivityResult.
        findViewById<TextView>(R.id.tvAreaCode).clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            SelectedAreaCodeActivity.start(this,true)
        }

        // Tapping the captcha fetches a new image, and imageId changes with it.
        findViewById<ImageView>(R.id.ivImageCode).clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            getImageCode()
        }




        // The checks run in order and stop at the first one that fails: empty account, empty
        // verify code, empty captcha, captcha length, verify code length. For example, a
        // 5-character captcha is rejected by the length rule even when the verify code is also
        // wrong.
        findViewById<TextView>(R.id.btnNext).clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            val phoneOrEmail = findViewById<EditText>(R.id.etPhoneOrEmail).text.toString()

            val verifyCode = findViewById<EditText>(R.id.etVerifyCode).text.toString()
            val imageCode = findViewById<EditText>(R.id.etImageCode).text.toString()
            var areaCode=findViewById<TextView>(R.id.tvAreaCode).text.toString()
            // replace removes every "+", so "+86" becomes "86".
            if (areaCode.contains("+")){
                areaCode=areaCode.replace("+","")
            }
            when {
                phoneOrEmail.isEmpty() -> {
                    ToastUtils.showShort(getString(R.string.please_input_account));
                    return@subscribe
                }
                verifyCode.isEmpty()   -> {
                    ToastUtils.showShort(getString(R.string.please_input_verify_code));
                    return@subscribe
                }
                imageCode.isEmpty()    -> {
                    ToastUtils.showShort(getString(R.string.please_input_image_code));
                    return@subscribe
                }
                (imageCode.length != 4)    -> {
                    ToastUtils.showShort(getString(R.string.please_input_right_image_code));
                    return@subscribe
                }
                (verifyCode.length != 6)    -> {
                    ToastUtils.showShort(getString(R.string.please_input_right_verify_code));
                    return@subscribe
                }
                else                   -> {
                    // No server call happens at this step; the values are only forwarded to the
                    // password screen.
                    register(phoneOrEmail, verifyCode, imageCode, imageId,areaCode)
                    return@subscribe
                }
            }
        }

    }

    /**
     * Passes pwdType along, so SetPwdActivity receives the same register or recovery mode this
     * screen was opened with.
     */
    private fun register(phoneOrEmail: String, verifyCode: String, imageCode: String, imageId: String,areaCode: String){
        SetPwdActivity.start(this,phoneOrEmail, verifyCode, pwdType, imageCode, imageId,areaCode)
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Takes MsgSecurityData events from the bus and branches only on msgType 4.
     */
    @Subscriber
    fun onGetSendMsgCodeData(data: MsgSecurityData) {

        when (data.msgType) {

            4 -> {
                if (data.ticket.isNullOrEmpty() || data.randstr.isNullOrEmpty()) {
                } else {
                }
            }
        }
    }

    /**
     * Dismisses any dialog still showing before creating a new one, so only the latest instance is
     * kept in msgCheckDialog.
     */
    private fun showMsgCheckDialog(account: String) {
        msgCheckDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        msgCheckDialog = MsgCheckDialog(4, this, this)
        msgCheckDialog?.show()
    }

    /**
     * Checks the captcha again because it reads the field itself. The countdown starts before the
     * request is sent, which keeps the button from firing twice while the request is in flight.
     */
    private fun sendSmsCode(account: String) {
        val imageCode = findViewById<EditText>(R.id.etImageCode).text.toString()

        if (imageCode.isEmpty()) {
            ToastUtils.showShort(getString(R.string.please_input_image_code));
            return;
        }
        findViewById<CountDownTextView>(R.id.tvSendCode).startCountDown()
        var areaCode = findViewById<TextView>(R.id.tvAreaCode).text.toString()
        if (areaCode.contains("+")) {
            areaCode = areaCode.replace("+", "")
        }

        // Chooses the server's send type from pwdType. Register gets the registration type and any
        // other value gets the forgot-password type.
        val typeStr = if (pwdType == REGISTER_TYPE) {
            "SEND_TYPE_REGISTERED"
        } else {
            "SEND_TYPE_FORGET_PASSWORD"
        }
        // The area code is left empty while the email input is active
        requestApi.sendVerifyCode(
                SendVerifyCode(account, "0", imageCode, imageId, if (findViewById<TextView>(R.id.tvAreaCode).visibility==View.GONE){""}else{areaCode.replace("+","")}, "", "", "", typeStr)).compose(RxUtils.applySchedulers(this)).map(EmptyDataMessageFunction()).subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
            // super.onError passes the error to the shared rx error handler. Resetting the
            // countdown then lets the user ask for a code again right away.
            override fun onError(t: Throwable) {
                super.onError(t)
                findViewById<CountDownTextView>(R.id.tvSendCode).resetCountDown()
            }

            // EmptyDataMessageFunction maps the response to a String, and reaching onNext means
            // the code was sent.
            override fun onNext(t: String) {
                showMessage(getString(R.string.msg_send_suc))
            }

        })
    }

    /**
     * Only results from the area code picker that end with RESULT_OK are used. Null data or an
     * empty id shows a data-error toast and keeps the current code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SelectedAreaCodeActivity.requestCode && resultCode == Activity.RESULT_OK) {

            val countryId = data?.getStringExtra(SelectedAreaCodeActivity.intentCountryId)

            if (countryId.isNullOrEmpty()) {
                ToastUtils.showShort(getString(R.string.data_error))
                return
            }
            // This text is read later by sendSmsCode and the next button, which both strip any "+"
            // from it.
            findViewById<TextView>(R.id.tvAreaCode).text = countryId
        }
    }

    /**
     * ResponseDataFunction unwraps the ImageCode payload. There is no onError override, so a
     * failed load leaves the old image and imageId in place.
     */
    private fun getImageCode() {
        requestApi.getImageCode().compose(RxUtils.applySchedulers(this)).map(ResponseDataFunction()).subscribe(object : ErrorHandleSubscriber<ImageCode>(appComponent.rxErrorHandler()) {
            override fun onNext(t: ImageCode) {
                // imageId is updated before the image loads so that it always matches the most
                // recently requested captcha.
                imageId = t.imageId
                ImageViewUtil.loadImage(this@RegisterActivity, findViewById(R.id.ivImageCode), t.url)
            }
        })
    }
}
