/*
 * Shows the outcome of a KYC verification step and sends the user on to the next step chosen by
 * the "status" extra. initData takes the cached user from UserManager, shows its reason, wires the
 * confirm button for the status, then refreshes the user from MineApi. For status 2 the camera,
 * storage and audio permissions come first, then getIdCardInfo loads ID data and opens
 * CameraViewActivity. requestApi and appComponent are lateinit and set in setupActivityComponent,
 * so it has to run before either request is made.
 */
package io.orange.exchange.mvp.ui.mine

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import com.tbruyelle.rxpermissions2.RxPermissions
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.mvp.entity.request.CheckAccountVo
import io.orange.exchange.mvp.entity.response.IdCardInfo
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.UserManager
import kotlinx.android.synthetic.main.activity_kyc_result.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import java.util.concurrent.TimeUnit

class KycResultActivity : BoxExActivity<IPresenter>(), IView {

    /**
     * Snapshot taken once in initData; the button handlers read this, and requestUserInfo never
     * replaces it.
     */
    private var mUserInfo: UserInfo? = null
    private lateinit var requestApi: MineApi
    private lateinit var appComponent: AppComponent

    companion object {
        /**
         * status picks the button action in initData: 0, 1 or 2; any other value leaves the button
         * without a handler.
         */
        fun start(activity: FragmentActivity?, status: Int) {
            val intent = Intent(activity, KycResultActivity::class.java)
            intent.putExtra("status", status)
            activity?.startActivity(intent)
        }
    }

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        this.requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_kyc_result
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {
        mUserInfo = UserManager.getInstance().userInfo
        tv_reason?.text = mUserInfo?.reason
        // A missing extra gives -1, which matches no branch, so only the reason text and the
        // refresh below take effect.
        when (intent.getIntExtra("status", -1)) {
            //身份认证
            0 -> {
                toolbar_title.text = getString(R.string.kycone_begin)
                // throttleFirst drops taps within 500 ms of the last accepted one, so a double tap
                // starts the next screen once; the other branches use plain listeners.
                btnSure.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                        .subscribe {
                            // With no stored ID info, name and number go in empty and the ID card
                            // string is the type; realNameState!! throws if it is null.
                            if (mUserInfo?.customerIdInfoVO == null) {
                                CerifycationNewActivity.start(this, mUserInfo?.realNameState!!, "", "", mUserInfo?.reason, getString(R.string.id_card), "")
                                finish()
                            } else {
                                // Each !! here throws a NullPointerException if that field of
                                // customerIdInfoVO is null.
                                CerifycationNewActivity.start(this, mUserInfo?.realNameState!!, mUserInfo?.customerIdInfoVO?.realName!!, mUserInfo?.customerIdInfoVO?.idCardNo!!, mUserInfo?.reason, mUserInfo?.customerIdInfoVO?.idCardType, mUserInfo?.customerIdInfoVO?.national)
                                finish()
                            }
                        }
            }
            1 -> {
                toolbar_title.text = getString(R.string.kyctwo)
                btnSure.setOnClickListener {
                    IdentityHigherActivity.start(this, mUserInfo?.customerIdInfoVO?.national, mUserInfo?.customerIdInfoVO?.realName, mUserInfo?.customerIdInfoVO?.idCardType, mUserInfo?.customerIdInfoVO?.idCardNo, mUserInfo?.customerIdInfoVO?.surName)
                    finish()
                }
            }
            2 -> {
                toolbar_title.text = getString(R.string.kycthree_now)
                btnSure.setOnClickListener {
                    val rxPermissions = RxPermissions(this)
                    // RxPermissions emits one combined result, true only when all three
                    // permissions are granted.
                    rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                            .subscribe({ granted ->
                                if (granted) {
                                    getIdCardInfo()
                                } else {
                                    ToastUtils.showShort(getString(R.string.camera_permision))
                                }
                            })
                }
            }
        }
        // Runs for every status, after the button is wired, so the reason shown may change once
        // the response arrives.
        requestUserInfo()
    }

    private fun getIdCardInfo() {
        val idCardNm = ""
        val userNm = ""
        requestApi.getIdCardInfo(CheckAccountVo(idCardNm, "", userNm))
                .compose(RxUtils.applySchedulers(this))
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<IdCardInfo>(appComponent.rxErrorHandler()) {
                    override fun onNext(homeData: IdCardInfo) {
                        when {
                            // An empty idNo stops here with a toast and the screen stays open;
                            // otherwise the number and name go to the camera screen as "idcardnum"
                            // and "username".
                            homeData.idNo.isEmpty() -> ToastUtils.showShort(getString(R.string.no_idcardinfo))
                            else -> {
                                val intent = Intent(this@KycResultActivity, CameraViewActivity::class.java)
                                intent.putExtra("idcardnum", homeData.idNo)
                                intent.putExtra("username", homeData.name)
                                this@KycResultActivity.startActivity(intent)
                                finish()
                            }
                        }
                    }
                })
    }

    private fun requestUserInfo() {
        requestApi.getUserInfo()
                .compose(RxUtils.applySchedulers(this))
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<UserInfo>(appComponent.rxErrorHandler()) {
                    override fun onNext(userInfo: UserInfo) {
                        // Saving makes later UserManager reads see the fresh data, but this
                        // screen's buttons still use mUserInfo from initData.
                        UserManager.getInstance().saveUserInfo(userInfo)
                        tv_reason?.text = userInfo.reason
                    }
                })
    }
}
