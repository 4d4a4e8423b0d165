/*
 * Lets the user choose a password either to finish registering an account or to reset an existing
 * one, depending on a type flag passed in the launching Intent. start() packs the account,
 * verification code, type, image code, image id and area code into extras, and getIntentData()
 * reads them back into fields when the screen is set up. initData() adapts the labels to the mode,
 * wires the visibility toggles, and validates both password fields before requestSetPWD() sends
 * the request through MineApi. Reset first exchanges the verification code for a ticker and then
 * resets the password. Register sends one request that carries the encrypted password and the
 * invitation code.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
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
import io.orange.exchange.app.LogoutHelper
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.mvp.entity.request.GoToMine
import io.orange.exchange.mvp.entity.request.RegistBean
import io.orange.exchange.mvp.entity.request.ResetPwdVo
import io.orange.exchange.mvp.entity.request.VerifyCodeRes
import io.orange.exchange.mvp.entity.request.checkCodeReqVO
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.DESUtil
import io.orange.exchange.utils.RxUtils
import kotlinx.android.synthetic.main.activity_set_pwd.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.EventBus
import java.util.concurrent.TimeUnit

/**
 * Holds the Intent data and the two toggle flags as fields, so the click handlers and request
 * callbacks read them without passing arguments.
 */
class SetPwdActivity : BoxExActivity<IPresenter>(), IView {

    /**
     * Each flag flips on every accepted tap of its eye icon and decides whether its field shows
     * plain text.
     */
    private var isShowPwd: Boolean = false
    private var isShowSurePwd: Boolean = false
    private lateinit var account: String
    private var imageCode = ""
    private var imageId = ""
    private var areaCode = ""
    private lateinit var verifyCode: String
    /**
     * Any value other than TYPE_REGISTER, including TYPE_RESET, follows the reset path in both
     * initData and requestSetPWD.
     */
    private var setType: Int? = TYPE_REGISTER
    private lateinit var requestApi: MineApi
    private lateinit var appComponent: AppComponent

    /**
     * requestApi and appComponent are lateinit, so this must run before any request is sent. Both
     * the API calls and their error handler come from this component.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    override fun isForbidSystemBarSet(): Boolean {
        return false
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_set_pwd
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtil.setLightMode(this)

        // Must come before the branch below, because setType is only read from the Intent here.
        getIntentData()
        if (setType != TYPE_REGISTER) {
            // 重置密码
            etInputPwd.hint = getString(R.string.please_input_pwd)
            etSurePwd.hint = getString(R.string.please_sure_pwd)
            tvTitle.text = getString(R.string.reset_pwd)
            btnSure.text = getString(R.string.sure1)
            llInvent.visibility = View.GONE
        } else {
            tvTitle.text = getString(R.string.setting_pwd)
            btnSure.text = getString(R.string.register)
            etInputPwd.hint = getString(R.string.please_input_pwd)
            etSurePwd.hint = getString(R.string.please_sure_pwd)

            llInvent.visibility = View.VISIBLE

        }

        ivPwdHideOrShow.isSelected = false
        // throttleFirst passes the first tap and drops the rest for 500 ms; taps at 0, 300 and 600
        // ms toggle twice, at 0 and 600.
        ivPwdHideOrShow.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                isShowPwd = !isShowPwd
                showOrHidePwd()
            }
        ivSurePwdHideOrShow.isSelected = false
        ivSurePwdHideOrShow.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                isShowSurePwd = !isShowSurePwd
                showOrHideSurePwd()
            }

        tvPreStep.clicks().subscribe { finish() }

        // The checks run in order and the first failure shows its toast and stops; for example
        // "abc12" in both fields fails the length check, so the match check never runs. Only input
        // that passes all four reaches requestSetPWD.
        btnSure.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                val pwd = etInputPwd.text.toString()
                val surePwd = etSurePwd.text.toString()
                if (pwd.isEmpty()) {
                    ToastUtils.showShort(getString(R.string.please_input_pwd))
                    return@subscribe
                }
                if (surePwd.isEmpty()) {
                    ToastUtils.showShort(getString(R.string.please_input_pwd))
                    return@subscribe
                }
                // Passwords shorter than six characters are rejected; six or more pass.
                if (pwd.length < 6) {
                    ToastUtils.showShort(getString(R.string.pwd_length_cannot_exceed_six))
                    return@subscribe
                }
                // An exact character-by-character comparison, so case and trailing spaces count.
                if (!surePwd.contentEquals(pwd)) {
                    ToastUtils.showShort(getString(R.string.please_input_pwd_same))
                    return@subscribe
                }
                requestSetPWD()
            }

    }

    /**
     * Every string extra is forced non-null with !!, so launching without one of them throws when
     * the screen initializes. start() always puts all six. A missing type falls back to
     * TYPE_REGISTER.
     */
    private fun getIntentData() {
        account = intent?.getStringExtra(EXTRA_ACCOUNT)!!
        verifyCode = intent?.getStringExtra(EXTRA_VERIFY_CODE)!!
        setType = intent?.getIntExtra(EXTRA_SET_PWD, TYPE_REGISTER)
        imageCode = intent?.getStringExtra(EXTRA_IMAGE_CODE)!!
        imageId = intent?.getStringExtra(EXTRA_IMAGE_ID)!!
        areaCode = intent?.getStringExtra(EXTRA_AREA_CODE)!!
        // Strips the plus sign so a code such as "+86" is stored as "86".
        if (areaCode.contains("+")){
            areaCode = areaCode.replace("+","")
        }
    }

    /**
     * Reads the password and invitation code from the views again, not from the click handler, and
     * branches on setType the same way initData does.
     */
    private fun requestSetPWD() {
        val pwd = etInputPwd.text.toString()
        val inventCode = etInventCode.text.toString()
        if (setType != TYPE_REGISTER) {
            // 重置密码
            requestApi.checkCode(checkCodeReqVO(account, "", verifyCode))
                .map(ResponseDataFunction())
                .compose(RxUtils.RxTransformers.applySchedulers(this, true))
                .subscribe(object : ErrorHandleSubscriber<VerifyCodeRes>(appComponent.rxErrorHandler()) {
                    // The reset request only runs after checkCode succeeds, because it needs the
                    // ticker returned in verifyCodeRes. An error in either call goes to the
                    // rxErrorHandler, and no reset is attempted.
                    override fun onNext(verifyCodeRes: VerifyCodeRes) {
                        val pwdRequest = DESUtil.encryptThreeDESECB(pwd, false)
                        val surePwdRequest = DESUtil.encryptThreeDESECB(pwd, false)
                        val ticker = verifyCodeRes.ticker
                        requestApi.resetPwd(ResetPwdVo(account, pwdRequest, surePwdRequest, ticker))
                            .map(EmptyDataMessageFunction())
                            .compose(RxUtils.RxTransformers.applySchedulers(this@SetPwdActivity, true))
                            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                                // After a reset, the user is logged out and sent to LoginActivity,
                                // and a GoToMine event is posted on the default EventBus for any
                                // subscriber.
                                override fun onNext(emptyData: String) {
                                    finish()
                                    ToastUtils.showShort(getString(R.string.modify_success))
                                    LogoutHelper.logout(this@SetPwdActivity)
                                    LoginActivity.start(this@SetPwdActivity, false)
                                    EventBus.getDefault()
                                        .post(GoToMine(""))
                                }
                            })
                    }

                })

        } else {
            // The register path is a single request with no ticker step. The verification code
            // from the Intent goes straight into RegistBean.
            val passWord = DESUtil.encryptThreeDESECB(pwd, false)
            val checkPassWord = DESUtil.encryptThreeDESECB(pwd, false)
            val areaCodeChange = areaCode.replace("+", "")
            // inventCode is never validated, so an empty invitation field is sent as an empty
            // string.
            requestApi.register(
                RegistBean(
                    account,
                    passWord,
                    checkPassWord,
                    imageCode,
                    verifyCode,
                    inventCode,
                    "Android_1",
                    imageId,
                    areaCodeChange
                )
            )
                .map(EmptyDataMessageFunction())
                .compose(RxUtils.RxTransformers.applySchedulers(this, true))
                .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                    // Closes this screen and opens LoginActivity, without logging out.
                    override fun onNext(emptyData: String) {
                        finish()
                        ToastUtils.showShort(getString(R.string.register_success))
                        LoginActivity.start(this@SetPwdActivity, false)
                    }

                })
        }
    }

    /**
     * The icon's selected state mirrors isShowPwd, so it must be updated together with the input
     * type.
     */
    private fun showOrHidePwd() {
        if (isShowPwd) {
            ivPwdHideOrShow.isSelected = true
            etInputPwd.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            ivPwdHideOrShow.isSelected = false
            etInputPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        // Moves the cursor back to the end of the text after the input type changes.
        etInputPwd.setSelection(etInputPwd.text.length)
    }


    /**
     * Works like showOrHidePwd for the confirmation field, with its own flag and icon.
     */
    private fun showOrHideSurePwd() {
        if (isShowSurePwd) {
            ivSurePwdHideOrShow.isSelected = true
            etSurePwd.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            ivSurePwdHideOrShow.isSelected = false
            etSurePwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        etSurePwd.setSelection(etSurePwd.text.length)
    }

    /**
     * The extra keys here must match the ones getIntentData reads. TYPE_REGISTER (0) and
     * TYPE_RESET (1) are the values accepted for EXTRA_SET_PWD.
     */
    companion object {
        const val TYPE_REGISTER = 0
        const val TYPE_RESET = 1
        const val EXTRA_ACCOUNT = "intent_extra_account"
        const val EXTRA_VERIFY_CODE = "intent_extra_verify_code"
        const val EXTRA_SET_PWD = "intent_extra_set_pwd"
        const val EXTRA_IMAGE_CODE = "intent_extra_image_code"
        const val EXTRA_IMAGE_ID = "intent_extra_image_id"
        const val EXTRA_AREA_CODE = "intent_extra_area_code"

        /**
         * 其中 @param type  0 注册，1 重置密码
         */
        fun start(
            activity: FragmentActivity?,
            account: String,
            verifyCode: String,
            type: Int,
            imageCode: String,
            imageId: String,
            areaCode: String
        ) {
            // All six extras are always put, which is what the non-null reads in getIntentData
            // rely on.
            val intent = Intent(activity, SetPwdActivity::class.java)
            intent.putExtra(EXTRA_ACCOUNT, account)
            intent.putExtra(EXTRA_VERIFY_CODE, verifyCode)
            intent.putExtra(EXTRA_SET_PWD, type)
            intent.putExtra(EXTRA_IMAGE_CODE, imageCode)
            intent.putExtra(EXTRA_IMAGE_ID, imageId)
            intent.putExtra(EXTRA_AREA_CODE, areaCode)
            activity?.startActivity(intent)
        }
    }

}
