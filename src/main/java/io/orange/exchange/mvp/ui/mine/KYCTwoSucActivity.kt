/*
 * Drives the screen where a user moves on to the third KYC level. initData fetches the user
 * through requestUserInfo, whose result saves the user, posts status events and sets the button's
 * label and enabled state. A tap then either requests camera, storage and audio permissions and
 * fetches ID card data, or closes the screen, depending on that label. If the ID data has a
 * number, the flow continues in CameraViewActivity and this screen finishes. Both requests are
 * bound to the lifecycle and report errors through rxErrorHandler.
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
import io.orange.exchange.mvp.entity.CertifySuccess
import io.orange.exchange.mvp.entity.KycthreeSubSuc
import io.orange.exchange.mvp.entity.request.CheckAccountVo
import io.orange.exchange.mvp.entity.response.IdCardInfo
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.UserManager
import kotlinx.android.synthetic.main.activity_kyctwosuc.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.EventBus
import java.util.concurrent.TimeUnit

class KYCTwoSucActivity : BoxExActivity<IPresenter>(), IView {

    private lateinit var requestApi: MineApi
    private lateinit var appComponent: AppComponent
    private var mUserInfo: UserInfo? = null

    companion object {
        fun start(activity: FragmentActivity?) {
            val intent = Intent(activity, KYCTwoSucActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager()
            .obtainRetrofitService(MineApi::class.java)
    }

    override fun isForbidSystemBarSet(): Boolean {
        return false
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_kyctwosuc
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        // Read from the local UserManager cache; requestUserInfo saves its fresh copy back to that
        // cache, not to this field.
        mUserInfo = UserManager.getInstance().getUserInfo()
        toolbar_title.text = getString(R.string.kyc2begin)
        requestUserInfo()

        // throttleFirst keeps the first tap in each 500 ms window. For example, taps at 0 ms and
        // 300 ms give one event, and a tap at 600 ms gives a second.
        btnSure!!.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                // The button's current text chooses the branch. Only text equal to
                // R.string.begin_kyc3 starts the permission request; any other text closes the
                // screen.
                if(btnSure.text == getString(R.string.begin_kyc3)) {
                   // RxPermissions emits a single true only when all three permissions are
                   // granted, so denying any one of them shows the toast.
                   RxPermissions(this)
                        .request(
                                   Manifest.permission.CAMERA,
                                   Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                   Manifest.permission.RECORD_AUDIO
                                ).subscribe { granted ->
                            if (granted){
                                getIdCardInfo()
                            } else {
                                ToastUtils.showShort(getString(R.string.no_camere_pers))
                            }
                        }
                } else {
                    finish()
                }
            }
    }

    private fun getIdCardInfo() {

        requestApi
            .getIdCardInfo(
                CheckAccountVo(
                    "","",""
                )
            )
            .compose(RxUtils.bindToLifecycle(this))
            .map(ResponseDataFunction())
            .subscribe(object :
                ErrorHandleSubscriber<IdCardInfo>(appComponent.rxErrorHandler()) {
                override fun onNext(homeData: IdCardInfo) {
                    // An empty ID number stops the flow with a toast and keeps this screen open.
                    if (homeData.idNo.isEmpty()) {
                        ToastUtils.showShort(getString(R.string.no_idcard_info))
                    } else {
                        val intent = Intent(this@KYCTwoSucActivity, CameraViewActivity::class.java)
                        // Passes the ID number and name under the keys idcardnum and username; the
                        // receiving screen must read the same keys.
                        intent.putExtra("idcardnum",homeData.idNo)
                        intent.putExtra("username",homeData.name)
                        startActivity(intent)
                        finish()
                    }
                }
            })
    }

    private fun requestUserInfo() {

        requestApi
            .getUserInfo()
            .compose(RxUtils.bindToLifecycle(this))
            .map(ResponseDataFunction())
            .subscribe(object :
                ErrorHandleSubscriber<UserInfo>(appComponent.rxErrorHandler()) {
                override fun onNext(userInfo: UserInfo) {
                    UserManager.getInstance().saveUserInfo(userInfo)
                    // Posted on every successful response, before the level check, so subscribers
                    // hear of it whatever the result.
                    EventBus.getDefault().post(CertifySuccess(""))
                    EventBus.getDefault().post(KycthreeSubSuc(2))
                    // Both conditions must hold. For example, realNameState 1 with KYC_LEVEL_2, or
                    // realNameState 0 with KYC_LEVEL_3, takes the else branch and leaves the
                    // button enabled.
                    if (userInfo.realNameState == 1 && userInfo.kycLevel == "KYC_LEVEL_3") {
                        btnSure.text = getString(R.string.kycthreeing)
                        EventBus.getDefault().post(KycthreeSubSuc(4))
                        // A disabled button sends no taps into the click stream set up in
                        // initData.
                        btnSure.isEnabled = false
                        btnSure.background = resources.getDrawable(R.drawable.gray_button_background)
                    } else {
                        btnSure.text = getString(R.string.begin_kycthree)
                    }
                }
            })
    }
}
