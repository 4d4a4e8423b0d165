/*
 * Offers two ways to verify identity: one button opens IdentityActivity and closes this screen,
 * and the other runs a face check. The face path first fetches a signed session from
 * MineApi.getCertifySign. It then builds the input bundle for WbCloudFaceVerifySdk and hands the
 * SDK a FaceLoginCallback, which later calls onFaceVerifySuccess to end the screen with RESULT_OK.
 * setupActivityComponent must run before the buttons are used, because the API service and the
 * error handler both come from the AppComponent stored there.
 */
package io.orange.exchange.mvp.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import com.webank.facelight.tools.WbCloudFaceVerifySdk
import com.webank.facelight.ui.FaceVerifyStatus
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.mvp.entity.request.WithdrawOt
import io.orange.exchange.mvp.entity.response.CertifySign
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

/**
 * 认证方式选择: identity verification (IdentityActivity) or a face check (FaceLoginCallback).
 * type 1: asked for by the OTC trade screen.
 */
class CertifySelectionActivity : BoxExActivity<IPresenter>(), IView {
    companion object {
        /**
         * The activity may be null; in that case the intent is built but nothing starts.
         */
        fun start(activity: FragmentActivity?, type: Int) {
            val intent = Intent(activity, CertifySelectionActivity::class.java)
            intent.putExtra("type", type)
            activity?.startActivity(intent)
        }
    }

    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: MineApi
    var userId: String = ""

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.activity_certify_selection

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.go_certifycation)
        findViewById<TextView>(R.id.tvIdentity).setOnClickListener {
            IdentityActivity.start(this)
            finish()
        }
        findViewById<TextView>(R.id.tvFace).setOnClickListener { requestCertifySign() }
    }

    private fun requestCertifySign() {
        // The request is tagged "OTC" with an empty first field and is mapped to its CertifySign
        // payload. Errors go to the app's RxErrorHandler through ErrorHandleSubscriber, so a
        // failed request never reaches openCloudFaceService.
        requestApi.getCertifySign(WithdrawOt("", "OTC"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(ResponseDataFunction<CertifySign>())
            .subscribe(object : ErrorHandleSubscriber<CertifySign>(appComponent.rxErrorHandler()) {
                override fun onNext(certifySign: CertifySign) {
                    openCloudFaceService(certifySign)
                }
            })
    }

    private fun openCloudFaceService(certifySign: CertifySign) {
        val serviceLine = UserSharedPreferences.instance.getHttpServiceLine()
        // A service line containing "sydev" selects the test app id and test license. A null or
        // empty line, or any other line, selects the other pair.
        val isTestLine = !serviceLine.isNullOrEmpty() && serviceLine.contains("sydev")
        val appId = if (isTestLine) "YOUR_WB_TEST_APP_ID" else "YOUR_WB_APP_ID"
        val license = if (isTestLine) "YOUR_WB_TEST_LICENSE" else "YOUR_WB_LICENSE"
        val compareType = "idCard"
        val data = Bundle()
        // Every session value (faceId, orderNo, nonce, userId, sign) comes from the server's
        // CertifySign. Only the app id, the license, the "1.0.0" version string and the ACT mode
        // are chosen here.
        data.putSerializable("inputData", WbCloudFaceVerifySdk.InputData(certifySign.faceId,
            certifySign.orderNo,
            appId,
            "1.0.0",
            certifySign.openApiNonce,
            certifySign.userId,
            certifySign.openApiSign,
            FaceVerifyStatus.Mode.ACT,
            license
        ))
        // With showSuccessPage false and showFailPage true, the SDK is asked to show its own page
        // only when the check fails.
        data.putBoolean("showSuccessPage", false)
        data.putBoolean("showFailPage", true)
        data.putString("colorMode", "black")
        data.putBoolean("videoUpload", true)
        data.putString("compareType", compareType)
        // The loading view stays up while the SDK runs. It is hidden again only in
        // onFaceVerifySuccess.
        showLoading()
        WbCloudFaceVerifySdk.getInstance().initSdk(this, data, FaceLoginCallback(this, false, compareType))
    }

    /**
     * Called by FaceLoginCallback once the face check has passed.
     */
    fun onFaceVerifySuccess() {
        // Hides the loading view that openCloudFaceService left showing, then finishes with
        // RESULT_OK.
        hideLoading()
        setResult(Activity.RESULT_OK)
        finish()
    }
}
