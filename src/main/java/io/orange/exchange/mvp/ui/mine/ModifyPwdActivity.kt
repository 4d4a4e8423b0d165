/*
 * Lets the user change the login password through three fields: the old password, the new password
 * and its confirmation. Each field has an eye icon that switches between masked and plain text. A
 * tap on the confirm button runs local checks, encrypts the values with DESUtil and posts them
 * through MineApi, and the screen closes on success. The Retrofit service is obtained in
 * setupActivityComponent, which must run before any click can reach requestModifyPwd. Request
 * failures go to the app-wide rxErrorHandler.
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
import io.orange.exchange.app.EmptyDataMessageFunction
import io.orange.exchange.mvp.entity.request.ModifyPwdVo
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.DESUtil
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.RxUtils
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_modify_pwd.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class ModifyPwdActivity : BoxExActivity<IPresenter>(), IView {

    companion object {

        /**
         * Opens this screen from the given activity; with a null activity the Intent is still
         * built but nothing is started.
         */
        fun start(
            activity: FragmentActivity?
        ) {
            val intent = Intent(activity, ModifyPwdActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    private lateinit var appComponent: AppComponent
    /**
     * Assigned in setupActivityComponent; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var requestApi: MineApi

    /**
     * Each flag records whether its field currently shows plain text; all start false, matching
     * the icons set to unselected in initWidget.
     */
    private var isShowPwdOldPwd = false
    private var isShowPwdNewPwd = false
    private var isShowPwdConfirmPwd = false

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    override fun isForbidSystemBarSet(): Boolean {
        return true
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_modify_pwd
    }

    override fun initData(savedInstanceState: Bundle?) {
        setStatusBar()
        initWidget()
    }

    /**
     * Reads the three fields, stops at the first failing check with a toast, and sends the request
     * only when every check passes.
     */
    private fun requestModifyPwd() {
        val oldPwd = etOldPwd.text.toString()
        val newPwd = etNewPwd.text.toString()
        val newPwdConfirm = etNewPwdConfirm.text.toString()
        // The checks run in a fixed order, so with every field empty only the old-password prompt
        // appears.
        if (oldPwd.isEmpty()) {
            ToastUtils.showShort(getString(R.string.please_input_old_pwd))
            return
        }
        if (newPwd.isEmpty()) {
            ToastUtils.showShort(getString(R.string.please_input_new_pwd))
            return
        }
        if (newPwdConfirm.isEmpty()) {
            ToastUtils.showShort(getString(R.string.please_sure_new_pwd))
            return
        }
        // Compares content, so "abc1" and "abc2" pass the emptiness checks but stop here.
        if (!TextUtils.equals(newPwd, newPwdConfirm)) {
            ToastUtils.showShort(getString(R.string.please_sure_twice_pwd_same))
            return
        }
        // Both new-password values are encrypted from newPwdConfirm, which equals newPwd at this
        // point; ModifyPwdVo receives the new value, the repeated new value, then the old value.
        val encryptNewPassword = DESUtil.encryptThreeDESECB(newPwdConfirm, false)
        val encryptNewPasswordAgain = DESUtil.encryptThreeDESECB(newPwdConfirm, false)
        val encryptOldPassword = DESUtil.encryptThreeDESECB(oldPwd, false)
        // The response is mapped to a String, and threading is bound to this activity; a failure
        // goes to the ErrorHandleSubscriber handler and never reaches onNext.
        requestApi.modifyPwd(ModifyPwdVo(encryptNewPassword, encryptNewPasswordAgain, encryptOldPassword))
            .map(EmptyDataMessageFunction())
            .compose(RxUtils.applySchedulers(this))
            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {

                // Shows a message and closes the screen, returning the user to the previous one.
                override fun onNext(emptyData: String) {
                    showMessage(getString(R.string.modify_success))
                    finish()
                }
            })
    }

    /**
     * The Disposables returned by subscribe are not stored, which is why the CheckResult lint is
     * suppressed.
     */
    @SuppressLint("CheckResult")
    private fun initWidget() {
        FontUtils.setDinNextRegular(etOldPwd, this)
        FontUtils.setDinNextRegular(etNewPwd, this)
        FontUtils.setDinNextRegular(etNewPwdConfirm, this)
        toolbar_title.text = getString(R.string.modify_login_success)

        ivHideOrShowOldPwd.isSelected = false
        // throttleFirst passes the first tap and drops the rest for 500 ms. Taps at 0, 200 and 600
        // ms toggle twice, not three times; the same rule on btnSure limits repeated submissions.
        ivHideOrShowOldPwd.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                isShowPwdOldPwd = !isShowPwdOldPwd
                showOrHideOldPwd()
            }

        ivHideOrShowNewPwd.isSelected = false
        ivHideOrShowNewPwd.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                isShowPwdNewPwd = !isShowPwdNewPwd
                showOrHideNewPwd()
            }

        ivHideOrShowConfirmPwd.isSelected = false
        ivHideOrShowConfirmPwd.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                isShowPwdConfirmPwd = !isShowPwdConfirmPwd
                showOrHideConfirmPwd()
            }

        btnSure.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                requestModifyPwd()
            }

        tvForgetPwsd.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                // Reuses RegisterActivity in its forgotten-password mode.
                RegisterActivity.start(this, RegisterActivity.FORGOT_PWD_TYPE)
            }
    }

    /**
     * Syncs the icon's selected state and the field's input type with isShowPwdOldPwd; the two
     * methods below do the same for their own fields.
     */
    private fun showOrHideOldPwd() {
        if (isShowPwdOldPwd) {
            ivHideOrShowOldPwd.isSelected = true
            etOldPwd.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            ivHideOrShowOldPwd.isSelected = false
            // Combines the text class with the password variation so the characters are masked.
            etOldPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        // Moves the cursor back to the end of the text after the input type changes.
        etOldPwd.setSelection(etOldPwd.text.length)
    }

    private fun showOrHideNewPwd() {
        if (isShowPwdNewPwd) {
            ivHideOrShowNewPwd.isSelected = true
            etNewPwd.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            ivHideOrShowNewPwd.isSelected = false
            etNewPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        etNewPwd.setSelection(etNewPwd.text.length)
    }

    private fun showOrHideConfirmPwd() {
        if (isShowPwdConfirmPwd) {
            ivHideOrShowConfirmPwd.isSelected = true
            etNewPwdConfirm.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            ivHideOrShowConfirmPwd.isSelected = false
            etNewPwdConfirm.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        etNewPwdConfirm.setSelection(etNewPwdConfirm.text.length)
    }
}
