/*
 * Shows the user's three identity-verification (KYC) level rows and starts the flows that raise
 * them. initData reads the cached user and derives kycLevel, currentKycLevel and realNameState.
 * initWidget paints each row from those values and wires throttled click handlers, while
 * requestData fills the limit texts and the kycNLev flags that the permission popup reads. The
 * level-three path runs in order: confirm popup, runtime permissions, getIdCardInfo, then a camera
 * screen; a face path reads the OCR SDK's result into idCardResult, fetches a CertifySign and
 * opens the face-verification SDK. updateCerifycationInfo uploads the card images, and EventBus
 * events repaint rows or open the higher-level screen.
 */
package io.orange.exchange.mvp.ui.mine

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.webank.facelight.tools.WbCloudFaceVerifySdk
import com.webank.facelight.ui.FaceVerifyStatus
import com.webank.mbank.ocr.WbCloudOcrSDK
import com.webank.mbank.ocr.net.EXIDCardResult
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.EmptyDataMessageFunction
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.mvp.entity.CertifySuccess
import io.orange.exchange.mvp.entity.KycHigher
import io.orange.exchange.mvp.entity.KycthreeSubSuc
import io.orange.exchange.mvp.entity.request.CheckAccountVo
import io.orange.exchange.mvp.entity.request.FaceIdVo
import io.orange.exchange.mvp.entity.response.CertifySign
import io.orange.exchange.mvp.entity.response.IdCardInfo
import io.orange.exchange.mvp.entity.response.KycInfo
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.TextViewUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_idenity.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig

class IdentityActivity : BoxExActivity<IPresenter>(), IView {
    companion object {
        fun start(activity: FragmentActivity?) {
            // Opens this screen from the caller with no extras; all state is rebuilt from
            // UserManager in initData, so nothing has to be passed in.
            val intent = Intent(activity, IdentityActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    /**
     * Kept so every ErrorHandleSubscriber below can be built with the shared rxErrorHandler.
     */
    private lateinit var appComponent: AppComponent
    /**
     * lateinit: requestData, the click handlers and the event handlers all call it, so any request
     * made before setupActivityComponent has assigned it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var requestApi: MineApi
    /**
     * Snapshot of the cached user taken in initData; it is replaced only when a click or KycHigher
     * handler has to refetch the user because customerIdInfoVO was missing.
     */
    private var userInfo: UserInfo? = null
    /**
     * The level exactly as the server reports it; initWidget switches on this value to decide
     * which row the realNameState applies to.
     */
    private var kycLevel: String? = null
    private var certifySign: CertifySign? = null
    /**
     * lateinit: requestFaceIdData must assign it before openCloudFaceService or
     * updateCerifycationInfo read its fields, or those reads throw.
     */
    private lateinit var idCardResult: EXIDCardResult
    //实名认证状态
    private var realNameState: Int? = -1
    /**
     * Level whose permissions the permission popup shows, normally one below kycLevel because the
     * server's level names the step being worked on; it stays KYC_LEVEL_0 when kycLevel is null or
     * unrecognised.
     */
    private var currentKycLevel: String = "KYC_LEVEL_0"
    var userId: String = ""
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        // Builds the Retrofit MineApi service once; every network call in this screen goes through
        // this instance.
        this.requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)

    }

    override fun isForbidSystemBarSet(): Boolean {
        return true
    }

    override fun initView(savedInstanceState: Bundle?) = R.layout.activity_idenity
    override fun initData(savedInstanceState: Bundle?) {
        setStatusBarOptional()
        userInfo = UserManager.getInstance().userInfo
        // let is called without ?. so this block runs even when the user or kycLevel is null; in
        // that case no branch matches and currentKycLevel keeps its default.
        userInfo?.kycLevel.let {
            kycLevel = userInfo?.kycLevel
            // Mapping example: a server level of KYC_LEVEL_2 gives currentKycLevel KYC_LEVEL_1, so
            // the popup shows kyc1Lev; KYC_LEVEL_3 gives KYC_LEVEL_2 unless realNameState is 2,
            // which means the third step passed and the popup shows KYC_LEVEL_3.
            when (userInfo?.kycLevel) {
                "KYC_LEVEL_1" -> currentKycLevel = "KYC_LEVEL_0"
                "KYC_LEVEL_2" -> currentKycLevel = "KYC_LEVEL_1"
                "KYC_LEVEL_3" -> {
                    currentKycLevel = "KYC_LEVEL_2"
                    if (userInfo?.realNameState == 2) {
                        currentKycLevel = "KYC_LEVEL_3"
                    }
                }
            }
        }
        userInfo?.realNameState.let {//0 未实名， 1 已实名并在审核， 2 已实名审核通过， 3 实名认证已失败
            realNameState = userInfo?.realNameState
        }
        // initWidget and requestData read the fields set above, so they must run after the
        // derivation.
        toolbar_title.text = getString(R.string.icard_verify)
        initWidget()
        requestData()
    }

    @SuppressLint("CheckResult")
    private fun initWidget() {
        // Each level row has an action view (tvCertifyN), a status label (tvCertifyNStatus) and a
        // reminder (tvCertifyNRemind); exactly one of them is visible per row. The server level
        // picks which row realNameState describes, and rows below it are drawn as passed while
        // rows above show their reminder. Unknown or null levels leave the layout defaults.
        when (kycLevel) {
            "KYC_LEVEL_1" -> {
                // At level 1 the state belongs to the first row; passing it reveals the second
                // row's action and shows the user's name and ID number in the header.
                if (realNameState == 2) {
                    tvCertifyFirstStatus.text = getString(R.string.passed_now)
                    tvCertifyFirstStatus.visibility = View.VISIBLE
                    tvCertifyFirstStatus.setTextColor(ContextCompat.getColor(this, R.color.rise))
                    TextViewUtils.setIcon(tvCertifyFirstStatus, R.mipmap.icon_identity_pass)
                    tvCertifyFirst.visibility = View.GONE
                    if (userInfo?.customerIdInfoVO != null)
                        tvStatus.text = "${userInfo?.customerIdInfoVO?.realName}  ${userInfo?.customerIdInfoVO?.idCardNo}"
                    tvCertifySecondRemind.visibility = View.GONE
                    tvCertifySecondStatus.visibility = View.GONE
                    tvCertifySecond.visibility = View.VISIBLE
                } else if (realNameState == 1) {
                    tvCertifyFirstStatus.text = getString(R.string.reading_now)
                    tvCertifyFirstStatus.visibility = View.VISIBLE
                    tvCertifyFirstStatus.setTextColor(ContextCompat.getColor(this, R.color.fall1))
                    tvCertifyFirst.visibility = View.GONE
                    tvStatus.text = getString(R.string.reading_now)
                    tvCertifySecondRemind.visibility = View.VISIBLE
                    tvCertifySecondStatus.visibility = View.GONE
                    tvCertifySecond.visibility = View.GONE
                } else if (realNameState == 0) {
                    tvCertifyFirstStatus.visibility = View.GONE
                    tvCertifyFirst.visibility = View.VISIBLE
                    tvStatus.text = getString(R.string.not_verifynow)
                    tvCertifySecondRemind.visibility = View.VISIBLE
                    tvCertifySecondStatus.visibility = View.GONE
                    tvCertifySecond.visibility = View.GONE
                } else {
                    tvCertifyFirstStatus.text = getString(R.string.not_pass_detail)
                    val spannableString = SpannableString(getString(R.string.not_pass_detail))
                    // Greys the tail of the failure text: when the localized string contains the
                    // word details the span starts at index 10, otherwise at index 4, and runs to
                    // the end; the offsets assume the current resource texts and must change with
                    // them.
                    if (tvCertifyFirstStatus.text.toString().contains("details")) {
                        val colorSpan = ForegroundColorSpan(Color.parseColor("#606266"))//通过Color这个类找到你想要定义的颜色（通过提供的16进制），
                        spannableString.setSpan(colorSpan, 10, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    } else {
                        val colorSpan = ForegroundColorSpan(Color.parseColor("#606266"))//通过Color这个类找到你想要定义的颜色（通过提供的16进制），
                        spannableString.setSpan(colorSpan, 4, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    // The span version becomes the label's text; the status click handler later
                    // checks this text for the see_detail string to decide whether to open the
                    // result page.
                    tvCertifyFirstStatus.text = spannableString
                    tvCertifyFirstStatus.visibility = View.VISIBLE
                    tvCertifyFirstStatus.setTextColor(ContextCompat.getColor(this, R.color.fall1))
                    TextViewUtils.setIcon(tvCertifyFirstStatus, R.mipmap.icon_identity_fail)
                    TextViewUtils.colorRange(this, tvCertifyFirstStatus.text.toString(), R.color.common_gray_line, tvCertifyFirstStatus.text.toString().length - 4, tvCertifyFirstStatus.text.toString().length)
                    tvCertifyFirst.visibility = View.GONE
                    tvStatus.text = getString(R.string.not_verifynow)
                    tvCertifySecondRemind.visibility = View.VISIBLE
                    tvCertifySecondStatus.visibility = View.GONE
                    tvCertifySecond.visibility = View.GONE
                }
                // At level 1 the third row can never be started, so only its reminder shows
                // whatever the state.
                tvCertifyThirdRemind.visibility = View.VISIBLE
                tvCertifyThirdStatus.visibility = View.GONE
                tvCertifyThird.visibility = View.GONE
            }
            "KYC_LEVEL_2" -> {
                // At level 2 the first row is already passed, so realNameState describes the
                // second row; passing it reveals the third row's action.
                if (userInfo?.customerIdInfoVO != null) {
                    tvStatus.text = "${userInfo?.customerIdInfoVO?.realName}  ${userInfo?.customerIdInfoVO?.idCardNo}"
                }
                if (realNameState == 2) {
                    tvCertifySecondStatus.text = getString(R.string.passed_now)
                    tvCertifySecondStatus.visibility = View.VISIBLE
                    tvCertifySecondStatus.setTextColor(ContextCompat.getColor(this, R.color.rise))
                    TextViewUtils.setIcon(tvCertifySecondStatus, R.mipmap.icon_identity_pass)
                    tvCertifySecondRemind.visibility = View.GONE
                    tvCertifySecond.visibility = View.GONE
                    tvCertifyThirdRemind.visibility = View.GONE
                    tvCertifyThirdStatus.visibility = View.GONE
                    tvCertifyThird.visibility = View.VISIBLE
                } else if (realNameState == 1) {
                    tvCertifySecondStatus.text = getString(R.string.reading_now)
                    tvCertifySecondStatus.visibility = View.VISIBLE
                    tvCertifySecondStatus.setTextColor(ContextCompat.getColor(this, R.color.fall1))
                    tvCertifySecond.visibility = View.GONE
                    tvCertifySecondRemind.visibility = View.GONE
                    tvCertifyThirdRemind.visibility = View.VISIBLE
                    tvCertifyThirdStatus.visibility = View.GONE
                    tvCertifyThird.visibility = View.GONE
                } else if (realNameState == 0) {
                    tvCertifySecondStatus.visibility = View.GONE
                    tvCertifySecondRemind.visibility = View.GONE
                    tvCertifySecond.visibility = View.VISIBLE
                    tvCertifyThirdRemind.visibility = View.VISIBLE
                    tvCertifyThirdStatus.visibility = View.GONE
                    tvCertifyThird.visibility = View.GONE
                } else {
                    tvCertifySecondStatus.visibility = View.VISIBLE
                    TextViewUtils.setIcon(tvCertifySecondStatus, R.mipmap.icon_identity_fail)
                    tvCertifySecondStatus.setTextColor(ContextCompat.getColor(this, R.color.fall1))
                    tvCertifySecond.visibility = View.GONE
                    tvCertifySecondRemind.visibility = View.GONE
                    // The text assigned here is replaced below by the span built from the same
                    // resource, so the text shown in the end is the span version.
                    tvCertifySecondStatus.text = TextViewUtils.colorRange(this, getString(R.string.not_pass_detail), R.color.common_gray_line, getString(R.string.not_pass_detail).length - 4, getString(R.string.not_pass_detail).length)
                    val spannableString = SpannableString(getString(R.string.not_pass_detail))
                    if (tvCertifySecondStatus.text.toString().contains("details")) {
                        val colorSpan = ForegroundColorSpan(Color.parseColor("#606266"))//通过Color这个类找到你想要定义的颜色（通过提供的16进制），
                        spannableString.setSpan(colorSpan, 10, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    } else {
                        val colorSpan = ForegroundColorSpan(Color.parseColor("#606266"))//通过Color这个类找到你想要定义的颜色（通过提供的16进制），
                        spannableString.setSpan(colorSpan, 4, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    tvCertifySecondStatus.text = spannableString
                    tvCertifyThirdRemind.visibility = View.VISIBLE
                    tvCertifyThirdStatus.visibility = View.GONE
                    tvCertifyThird.visibility = View.GONE
                }
                // Whatever the second row's state, at level 2 the first row is always drawn as
                // passed.
                tvCertifyFirstStatus.visibility = View.VISIBLE
                tvCertifyFirstStatus.setTextColor(ContextCompat.getColor(this, R.color.rise))
                TextViewUtils.setIcon(tvCertifyFirstStatus, R.mipmap.icon_identity_pass)
                tvCertifyFirst.visibility = View.GONE
            }
            "KYC_LEVEL_3" -> {
                // Level 3 shares its drawing with the type 2 event handler, so both go through
                // refreshKyc2.
                refreshKyc2()
            }
        }

        // throttleFirst keeps the first click and drops any further click within 500 ms, so a
        // double tap cannot launch the next screen twice. The subscription's return value is
        // ignored, which is why the method suppresses CheckResult.
        tvCertifyFirst.clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe {
                    // Without stored ID info the verification form opens empty, with the idcard
                    // string as the default document type; otherwise it is pre-filled from
                    // customerIdInfoVO for editing.
                    if (userInfo?.customerIdInfoVO == null) {
                        CerifycationNewActivity.start(this, userInfo?.realNameState!!, "", "", userInfo?.reason, getString(R.string.idcard),"")
                    } else {
                        CerifycationNewActivity.start(this, userInfo?.realNameState!!, userInfo?.customerIdInfoVO?.realName!!, userInfo?.customerIdInfoVO?.idCardNo!!, userInfo?.reason
                                , userInfo?.customerIdInfoVO?.idCardType, userInfo?.customerIdInfoVO?.national)
                    }
                }

        tvCertifySecond.clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe {
                    // The higher-level screen needs the stored ID info; when it is missing, the
                    // user is refetched, cached in UserManager and in userInfo, and the screen
                    // opens with the fresh values.
                    if (userInfo?.customerIdInfoVO != null)
                        IdentityHigherActivity.start(this, userInfo?.customerIdInfoVO?.national, userInfo?.customerIdInfoVO?.realName, userInfo?.customerIdInfoVO?.idCardType, userInfo?.customerIdInfoVO?.idCardNo, userInfo?.customerIdInfoVO?.surName)
                    else
                        requestApi.getUserInfo()
                                .compose(RxUtils.applySchedulers(this, true))
                                .map(ResponseDataFunction())
                                .subscribe(object : ErrorHandleSubscriber<UserInfo>(appComponent.rxErrorHandler()) {
                                    override fun onNext(t: UserInfo) {
                                        UserManager.getInstance().saveUserInfo(t)
                                        userInfo = t
                                        IdentityHigherActivity.start(this@IdentityActivity, t?.customerIdInfoVO?.national, t?.customerIdInfoVO?.realName, t?.customerIdInfoVO?.idCardType, t?.customerIdInfoVO?.idCardNo, t?.customerIdInfoVO?.surName)
                                    }
                                })
                }

        // Starting the third level always goes through a confirmation popup before any permission
        // or network request.
        tvCertifyThird.clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe {
                    showKycLevelPop()
                }

        tvMyPermission.clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe {
                    showPermissionSpecPopup()
                }

        tvCertifyFirstStatus.clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe {
                    // The status label is clickable in every state, but it only leads to the
                    // result page when its text holds the see_detail string, that is in the
                    // failure states; the argument 0, 1 or 2 names the row.
                    if (tvCertifyFirstStatus.text.toString().contains(getString(R.string.see_detail)))
                        KycResultActivity.start(this, 0)
                }
        tvCertifySecondStatus.clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe {
                    if (tvCertifySecondStatus.text.toString().contains(getString(R.string.see_detail)))
                        KycResultActivity.start(this, 1)
                }
        tvCertifyThirdStatus.clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe {
                    if (tvCertifyThirdStatus.text.toString().contains(getString(R.string.see_detail)))
                        KycResultActivity.start(this, 2)
                }


    }

    /**
     * Draws the screen for a user at the third level: realNameState is applied to the third row,
     * and the first and second rows are always marked passed with their reminders hidden. It reads
     * the realNameState field, so callers see the state captured in initData.
     */
    private fun refreshKyc2() {
        if (userInfo?.customerIdInfoVO != null) {
            tvStatus.text = "${userInfo?.customerIdInfoVO?.realName}  ${userInfo?.customerIdInfoVO?.idCardNo}"
        }
        if (realNameState == 2) {
            tvCertifyThird.text = getString(R.string.passed_now)
            tvCertifyThirdStatus.visibility = View.VISIBLE
            tvCertifyThirdStatus.setTextColor(ContextCompat.getColor(this, R.color.rise))
            TextViewUtils.setIcon(tvCertifyThirdStatus, R.mipmap.icon_identity_pass)
            tvCertifyThird.visibility = View.GONE
        } else if (realNameState == 1) {
            tvCertifyThirdStatus.text = getString(R.string.reading_now)
            tvCertifyThirdStatus.visibility = View.VISIBLE
            tvCertifyThirdStatus.setTextColor(ContextCompat.getColor(this, R.color.fall1))
            tvCertifyThird.visibility = View.GONE
        } else if (realNameState == 0) {
            tvCertifyThirdStatus.visibility = View.GONE
            tvCertifyThird.visibility = View.VISIBLE
        } else {
            tvCertifyThirdStatus.visibility = View.VISIBLE
            TextViewUtils.setIcon(tvCertifyThirdStatus, R.mipmap.icon_identity_fail)
            tvCertifyThirdStatus.setTextColor(ContextCompat.getColor(this, R.color.fall1))
            tvCertifyThirdStatus.text = TextViewUtils.colorRange(this, getString(R.string.no_pass_detail), R.color.common_gray_line, getString(R.string.no_pass_detail).length - 4, getString(R.string.no_pass_detail).length)
            tvCertifyThird.visibility = View.GONE
        }
        tvCertifyFirstStatus.visibility = View.VISIBLE
        tvCertifyFirstStatus.setTextColor(ContextCompat.getColor(this, R.color.rise))
        TextViewUtils.setIcon(tvCertifyFirstStatus, R.mipmap.icon_identity_pass)
        tvCertifyFirst.visibility = View.GONE

        tvCertifySecondStatus.text = getString(R.string.passed_now)
        tvCertifySecondStatus.visibility = View.VISIBLE
        tvCertifySecondStatus.setTextColor(ContextCompat.getColor(this, R.color.rise))
        TextViewUtils.setIcon(tvCertifySecondStatus, R.mipmap.icon_identity_pass)
        tvCertifyThirdRemind.visibility = View.GONE
        tvCertifySecondRemind.visibility = View.GONE
    }


    @SuppressLint("CheckResult")
    private fun showKycLevelPop() {
        // The popup is shown before its buttons are looked up, since contentView is only read
        // after show() returns.
        val mPopup = QuickPopupBuilder.with(this)
                .contentView(R.layout.popup_kycthree_ensure)
                .config(QuickPopupConfig()
                        .gravity(Gravity.CENTER))
                .show()
        val btnCancel = mPopup.contentView?.findViewById<TextView>(R.id.btnCancel)
        btnCancel?.setOnClickListener { mPopup.dismiss() }
        val btnSure = mPopup.contentView?.findViewById<TextView>(R.id.btnSure)
        // The !! means the popup layout must contain btnSure; the layout file and this id have to
        // stay in step.
        btnSure!!.clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe {
                    // The popup is dismissed before the permission dialog appears, so the two
                    // never overlap.
                    mPopup.dismiss()
                    var rxPermissions: RxPermissions = RxPermissions(this);
                    // RxPermissions with several permissions emits a single Boolean that is true
                    // only when all three are granted; denying any one of them leads to the toast.
                    rxPermissions.request(
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO)
                            .subscribe(object : Consumer<Boolean> {
                                override fun accept(onceResult: Boolean?) {
                                    if (onceResult!!) {
                                        getIdCardInfo();
                                    } else {
                                        ToastUtils.showShort("请授予相机权限再试")
                                    }
                                }
                            })
                }

    }

    private fun getIdCardInfo() {
        // The request carries three empty fields; the reply decides the next step by itself.
        requestApi.getIdCardInfo(CheckAccountVo("", "", ""))
                .compose(RxUtils.applySchedulers(this))
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<IdCardInfo>(appComponent.rxErrorHandler()) {
                    override fun onNext(homeData: IdCardInfo) {
                        // An empty idNo means the server holds no identity for this user, so a
                        // toast replaces the camera step; otherwise the camera screen gets the ID
                        // number and name under the extras idcardnum and username.
                        if (homeData.idNo.length == 0) {
                            ToastUtils.showShort(getString(R.string.nouserinfo))
                        } else {
                            val intent = Intent(this@IdentityActivity, CameraViewActivity::class.java)
                            intent.putExtra("idcardnum", homeData.idNo)
                            intent.putExtra("username", homeData.name)
                            startActivity(intent)
                        }
                    }
                })
    }

    private fun requestData() {
        // Loads the withdrawal and OTC limits and the permission flags of every level once per
        // screen open; the kycNLev arrays below are only ever set to true, so they reflect this
        // single response.
        requestApi.getKycInfoList(CheckAccountVo("", "", ""))
                .compose(RxUtils.applySchedulers(this, llUnRealName != null && llUnRealName.visibility == View.VISIBLE))
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<ArrayList<KycInfo>>(appComponent.rxErrorHandler()) {
                    override fun onNext(kycArr: ArrayList<KycInfo>) {
                        // For each level, index 0 of its flag array records withdraw, index 1
                        // contract and index 2 otc, each set when the server sends 1; entries with
                        // an unknown kycSettingType are ignored.
                        for (kyc in kycArr) {
                            if (kyc.kycSettingType.equals("KYC_LEVEL_1")) {
                                tvLimit1.text = getString(R.string.kcy1limit, "${kyc.withdrawSingleLimit}", "${kyc.withdrawDayLimit}")
                                tvLimit11.text = getString(R.string.kyclimit1, "${kyc.otcSingleLimit}", "${kyc.otcDayLimit}")
                                if (kyc.withdraw == 1)
                                    kyc1Lev[0] = true
                                if (kyc.contract == 1)
                                    kyc1Lev[1] = true
                                if (kyc.otc == 1)
                                    kyc1Lev[2] = true
                            } else if (kyc.kycSettingType.equals("KYC_LEVEL_2")) {
                                kyc2.text = getString(R.string._500_btc_500_btc, "${kyc.withdrawSingleLimit}", "${kyc.withdrawDayLimit}")
                                kyc21.text = getString(R.string._1000000_cny_1000000_cny, "${kyc.otcSingleLimit}", "${kyc.otcDayLimit}")
                                if (kyc.withdraw == 1)
                                    kyc2Lev[0] = true
                                if (kyc.contract == 1)
                                    kyc2Lev[1] = true
                                if (kyc.otc == 1)
                                    kyc2Lev[2] = true
                            } else if (kyc.kycSettingType.equals("KYC_LEVEL_3")) {
                                kyc3.text = getString(R.string._500_btc_500_btc, "${kyc.withdrawSingleLimit}", "${kyc.withdrawDayLimit}")
                                kyc31.text = getString(R.string._1000000_cny_1000000_cny, "${kyc.otcSingleLimit}", "${kyc.otcDayLimit}")
                                if (kyc.withdraw == 1)
                                    kyc3Lev[0] = true
                                if (kyc.contract == 1)
                                    kyc3Lev[1] = true
                                if (kyc.otc == 1)
                                    kyc3Lev[2] = true
                            } else if (kyc.kycSettingType.equals("KYC_LEVEL_0")) {
                                if (kyc.withdraw == 1)
                                    kyc0Lev[0] = true
                                if (kyc.contract == 1)
                                    kyc0Lev[1] = true
                                if (kyc.otc == 1)
                                    kyc0Lev[2] = true
                            }
                        }
                        // Collects the permissions that level 2 grants and level 1 does not.
                        // Example: kyc1Lev [true,false,false] and kyc2Lev [true,true,false] differ
                        // only at index 1, so the result is just the and_contract string; equal
                        // arrays give an empty string.
                        var newPersionStr = ""
                        (0..2).forEach {
                            if (kyc2Lev[it] && !kyc1Lev[it]) {
                                if (it == 0)
                                    newPersionStr += getString(R.string.withdraws_kyc)
                                else if (it == 1)
                                    newPersionStr += getString(R.string.and_contract)
                                else if (it == 2)
                                    newPersionStr += getString(R.string.and_otc_trade)
                            }
                        }
                        // Stored under the key newPersionStr so that other screens can show what
                        // the next level unlocks; an empty string is stored when nothing differs.
                        SharedPrefUtils.putString2("newPersionStr", newPersionStr)
                    }
                })
    }

    private fun startOcrDemo(sign: CertifySign?) {
        var appId = "YOUR_WB_APP_ID"
        if (!UserSharedPreferences.instance.getHttpServiceLine().isNullOrEmpty()) {
            if (UserSharedPreferences.instance.getHttpServiceLine()!!.contains("sydev")) {
                appId = "YOUR_WB_TEST_APP_ID"
            }
        }

        var title_color = "#ffffff"

        var data = Bundle()
        var inputData = WbCloudOcrSDK.InputData(sign?.orderNo,
                appId,
                "1.0.0",
                sign?.openApiNonce,
                sign?.userId,
                sign?.openApiSign
        )
        data.putSerializable("inputData", inputData)
        data.putString("title_bar_color", title_color)
        data.putString("title_bar_content", getString(R.string.robot_review))
        data.putString("water_mask_text", getString(R.string.only_current_business))
        data.putLong("scan_time", 20000L)
        data.putString("ocr_flag", "2")

        WbCloudOcrSDK.getInstance().init(this, data, object : WbCloudOcrSDK.OcrLoginListener {
            override fun onLoginSuccess() {
                com.blankj.utilcode.util.LogUtils.i("onLoginSuccess()")
                hideLoading()
                WbCloudOcrSDK.getInstance().startActivityForOcr(
                        this@IdentityActivity,
                        object : WbCloudOcrSDK.IDCardScanResultListener {

                            override fun onFinish(resultCode: String?, resultMsg: String?) {
                                com.blankj.utilcode.util.LogUtils.i("onFinish()" + resultCode + " msg:" + resultMsg)
                                if ("0" == resultCode) {
                                    requestFaceIdData()
                                } else {
                                    com.blankj.utilcode.util.LogUtils.i("识别失败")
                                }
                            }

                        }, WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeNormal) //采用的readtype模式
            }

            override fun onLoginFailed(errorCode: String, errorMsg: String) { //登录失败逻辑处理
                com.blankj.utilcode.util.LogUtils.i("onLoginFailed()")
                hideLoading()
                if (errorCode == "-20000") {

                }
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun showPermissionSpecPopup() {
        val mPopup = QuickPopupBuilder.with(this)
                .contentView(R.layout.popup_my_permission)
                .config(QuickPopupConfig()
                        .gravity(Gravity.CENTER))
                .show()
        // Every view is looked up with ?., so a layout without one of these ids skips that update
        // instead of failing.
        val tvSure = mPopup.contentView?.findViewById<TextView>(R.id.tvSure)
        val ivClose = mPopup.contentView?.findViewById<ImageView>(R.id.ivClose)
        val tvStatus = mPopup.contentView?.findViewById<TextView>(R.id.tvStatus)
        val ivWithdrawCoinStatus = mPopup.contentView?.findViewById<ImageView>(R.id.ivChargeCoinStatus)
        val ivWithdrawStatus = mPopup.contentView?.findViewById<ImageView>(R.id.ivWithdrawStatus)
        val ivCoinStatus = mPopup.contentView?.findViewById<ImageView>(R.id.ivCoinStatus)
        val ivContractStatus = mPopup.contentView?.findViewById<ImageView>(R.id.ivContractStatus)
        val ivLegalStatus = mPopup.contentView?.findViewById<ImageView>(R.id.ivLegalStatus)
        // Uses currentKycLevel, not kycLevel, so the popup lists the permissions already earned.
        // Each icon turns green only when the matching flag from requestData is true; if
        // requestData has not returned yet, all flags are false and no icon changes.
        when (currentKycLevel) {
            "KYC_LEVEL_0" -> {
                tvStatus?.text = getString(R.string.not_verifyed)
                if (kyc0Lev[0])
                    ivWithdrawStatus?.setImageResource(R.mipmap.icon_right_green)
                if (kyc0Lev[1])
                    ivContractStatus?.setImageResource(R.mipmap.icon_right_green)
                if (kyc0Lev[2])
                    ivLegalStatus?.setImageResource(R.mipmap.icon_right_green)
            }
            "KYC_LEVEL_1" -> {
                tvStatus?.text = "KYC.1"
                if (kyc1Lev[0])
                    ivWithdrawStatus?.setImageResource(R.mipmap.icon_right_green)
                if (kyc1Lev[1])
                    ivContractStatus?.setImageResource(R.mipmap.icon_right_green)
                if (kyc1Lev[2])
                    ivLegalStatus?.setImageResource(R.mipmap.icon_right_green)
            }
            "KYC_LEVEL_2" -> {
                if (kyc2Lev[0])
                    ivWithdrawStatus?.setImageResource(R.mipmap.icon_right_green)
                if (kyc2Lev[1])
                    ivContractStatus?.setImageResource(R.mipmap.icon_right_green)
                if (kyc2Lev[2])
                    ivLegalStatus?.setImageResource(R.mipmap.icon_right_green)
                tvStatus?.text = "KYC.2"
            }
            "KYC_LEVEL_3" -> {
                if (kyc3Lev[0])
                    ivWithdrawStatus?.setImageResource(R.mipmap.icon_right_green)
                if (kyc3Lev[1])
                    ivContractStatus?.setImageResource(R.mipmap.icon_right_green)
                if (kyc3Lev[2])
                    ivLegalStatus?.setImageResource(R.mipmap.icon_right_green)
                tvStatus?.text = "KYC.3"
            }
        }
        ivClose?.setOnClickListener { mPopup.dismiss() }
        tvSure?.setOnClickListener { mPopup.dismiss() }
    }

    /**
     * Permission flags per level, filled by requestData and read by showPermissionSpecPopup; each
     * starts all false.
     */
    private var kyc0Lev = arrayOf(false, false, false)
    private var kyc1Lev = arrayOf(false, false, false)
    private var kyc2Lev = arrayOf(false, false, false)
    private var kyc3Lev = arrayOf(false, false, false)

    /**
     * Continues from an OCR scan: reads the SDK's last card result, and if there is none shows a
     * message and stops before any network call.
     */
    private fun requestFaceIdData() {
        val ocrResult: EXIDCardResult? = WbCloudOcrSDK.getInstance().resultReturn
        if (ocrResult == null) {
            showMessage(getString(R.string.get_face_data_failed))
            return
        }
        idCardResult = ocrResult
        // The certify sign is requested with the scanned card number and name plus an empty third
        // field.
        requestApi.getCertifySign(FaceIdVo(idCardResult.cardNum, idCardResult.name, ""))
                .compose(RxUtils.applySchedulers(this))
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<CertifySign>(appComponent.rxErrorHandler()) {
                    override fun onNext(t: CertifySign) {
                        // certifySign has to be stored before openCloudFaceService runs, because
                        // the face SDK's input data is read from this field.
                        certifySign = t
                        openCloudFaceService()
                    }
                })

    }

    /**
     * Picks the face SDK licence and app id from the stored service line: an empty line or one
     * without the substring sydev uses the regular licence and the default app id, while a line
     * containing sydev switches both to the test values.
     */
    private fun openCloudFaceService() {
        var appId = "YOUR_WB_APP_ID"
        var License = ""
        if (UserSharedPreferences.instance.getHttpServiceLine().isNullOrEmpty()) {
            License = "YOUR_WB_LICENSE"
        } else {
            if (UserSharedPreferences.instance.getHttpServiceLine()!!.contains("sydev")) {
                License = "YOUR_WB_TEST_LICENSE"
                appId = "YOUR_WB_TEST_APP_ID"
            } else {
                License = "YOUR_WB_LICENSE"
            }
        }

        val color = "black"
        val isShowSuccess = false
        val isShowFail = true
        val isRecordVideo = true
        val isPlayVoice = false
        val isEnableCloseEyes = false
        val compareType = "idCard"
        val faceVersion = "1.0.0"

        var data = Bundle()
        // All session fields come from certifySign; if it is still null, each of these arguments
        // is null.
        data.putSerializable("inputData", WbCloudFaceVerifySdk.InputData(certifySign?.faceId,
                certifySign?.orderNo,
                appId,
                faceVersion,
                certifySign?.openApiNonce,
                certifySign?.userId,
                certifySign?.openApiSign,
                FaceVerifyStatus.Mode.ACT,
                License
        ))
        data.putBoolean("showSuccessPage", isShowSuccess)
        data.putBoolean("showFailPage", isShowFail)
        data.putString("colorMode", color)
        data.putBoolean("videoUpload", isRecordVideo)
        data.putBoolean("enableCloseEyes", isEnableCloseEyes)
        data.putBoolean("playVoice", isPlayVoice)//播放语音
        data.putString("compareType", compareType)

        // The outcome of the face check is handled by CloudFaceLoginListener, which receives this
        // activity, the show-success flag and the compare type.
        WbCloudFaceVerifySdk.getInstance().initSdk(this, data, CloudFaceLoginListener(this, isShowSuccess, compareType))
    }

    /**
     * Public so it can be called from outside this class once verification is done; it needs
     * idCardResult to be set, and the front and back image paths it holds must point to readable
     * files.
     */
    fun updateCerifycationInfo() {
        var mFrontFile: File = File(idCardResult.frontFullImageSrc)
        var mBackFile: File = File(idCardResult.backFullImageSrc)
        var frontRequestBody = RequestBody.create("front/jgp".toMediaTypeOrNull(), mFrontFile)
        var frontBody = MultipartBody.Part.createFormData("front", mFrontFile.name, frontRequestBody)
        var backRequestBody = RequestBody.create("back/jpg".toMediaTypeOrNull(), mBackFile)
        var backBody = MultipartBody.Part.createFormData("back", mBackFile.name, backRequestBody)
        // Sends the name and card number as plain text parts and the two images as the form fields
        // front and back.
        requestApi.uploadIdCard(
                idCardResult.name.toRequestBody(),
                idCardResult.cardNum.toRequestBody(),
                frontBody,
                backBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(EmptyDataMessageFunction())
                .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                    override fun onNext(t: String) {
                        // A message containing suc or equal to 成功 counts as success: the result
                        // page opens with 1, the user is refetched and the screen closes; any
                        // other message opens the result page with 0.
                        if (!t.contains("suc") && !t.contentEquals("成功")) {
                            CerifyResultActivity.start(this@IdentityActivity, 0)
                        } else {
                            CerifyResultActivity.start(this@IdentityActivity, 1)
                            //重新获取用户详情
                            requestUserInfo()
                            finish()
                        }
                    }

                    override fun onError(t: Throwable) {
                        // super.onError lets the shared error handler report the failure first,
                        // then the failure result page is shown as well.
                        super.onError(t)
                        CerifyResultActivity.start(this@IdentityActivity, 0)
                    }
                })

    }

    /**
     * Refreshes the cached user after a successful upload, then posts CertifySuccess on the
     * default EventBus so that subscribed screens can react to the new state, and closes this
     * screen.
     */
    private fun requestUserInfo() {
        requestApi.getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<UserInfo>(appComponent.rxErrorHandler()) {
                    override fun onNext(t: UserInfo) {
                        UserManager.getInstance().saveUserInfo(t)
                        EventBus.getDefault().post(CertifySuccess(""))
                        finish()
                    }
                })
    }

    /**
     * Handles KycthreeSubSuc events posted while this activity is subscribed to EventBus, and
     * repaints rows in place so the screen does not need reloading.
     */
    @Subscriber
    private fun orderSuccess(sucess: KycthreeSubSuc) {
        // Types 3 and 4 both put the third row under review and clear its icon; type 11 marks the
        // first row passed and unlocks the second; type 1 puts the first row under review and
        // resets the rows above it to reminders; type 2 redraws through refreshKyc2 and hides the
        // second row's action. Any other type changes nothing.
        if (sucess.type == 3) {
            tvCertifyThirdStatus.text = getString(R.string.reading_now)
            tvCertifyThirdStatus.visibility = View.VISIBLE
            tvCertifyThirdStatus.setTextColor(ContextCompat.getColor(this, R.color.fall1))
            tvCertifyThirdStatus.setCompoundDrawables(null, null, null, null);
            tvCertifyThird.visibility = View.GONE
        } else if (sucess.type == 11) {
            tvCertifyFirstStatus.text = getString(R.string.ha_passed)
            tvCertifyFirstStatus.visibility = View.VISIBLE
            tvCertifyFirstStatus.setTextColor(ContextCompat.getColor(this, R.color.rise))
            TextViewUtils.setIcon(tvCertifyFirstStatus, R.mipmap.icon_identity_pass)
            tvCertifyFirst.visibility = View.GONE
            if (userInfo?.customerIdInfoVO != null)
                tvStatus.text = "${userInfo?.customerIdInfoVO?.realName}  ${userInfo?.customerIdInfoVO?.idCardNo}"
            tvCertifySecondRemind.visibility = View.GONE
            tvCertifySecondStatus.visibility = View.GONE
            tvCertifySecond.visibility = View.VISIBLE
        } else if (sucess.type == 1) {
            tvCertifyFirstStatus.text = getString(R.string.reading_now)
            tvCertifyFirstStatus.setTextColor(ContextCompat.getColor(this, R.color.fall1))
            tvCertifyFirstStatus.visibility = View.VISIBLE
            tvCertifyFirst.visibility = View.GONE
            tvStatus.text = getString(R.string.reading_now)
            tvCertifySecondRemind.visibility = View.VISIBLE
            tvCertifySecondStatus.visibility = View.GONE
            tvCertifySecond.visibility = View.GONE
            tvCertifyThirdRemind.visibility = View.VISIBLE
            tvCertifyThirdStatus.visibility = View.GONE
            tvCertifyThird.visibility = View.GONE
            tvCertifyFirstStatus.setCompoundDrawables(null, null, null, null)
        } else if (sucess.type == 2) {
            // refreshKyc2 reads the realNameState captured in initData, since this event does not
            // carry a state.
            refreshKyc2()
            tvCertifySecond.visibility = View.GONE
        } else if (sucess.type == 4) {
            tvCertifyThirdStatus.visibility = View.VISIBLE
            tvCertifyThirdStatus.setCompoundDrawables(null, null, null, null)
            tvCertifyThirdStatus.text = getString(R.string.reading_now)
            tvCertifyThirdStatus.setTextColor(ContextCompat.getColor(this, R.color.fall1))
            tvCertifyThird.visibility = View.GONE
        }
    }

    /**
     * Handles KycHigher events by opening the higher-level screen, with the same refetch when
     * customerIdInfoVO is missing as the second row's click handler.
     */
    @Subscriber
    private fun kycHinger(kycHigher: KycHigher) {
        //跳转层级详情
        if (userInfo?.customerIdInfoVO != null)
            IdentityHigherActivity.start(this, userInfo?.customerIdInfoVO?.national, userInfo?.customerIdInfoVO?.realName, userInfo?.customerIdInfoVO?.idCardType, userInfo?.customerIdInfoVO?.idCardNo, userInfo?.customerIdInfoVO?.surName)
        else
            requestApi.getUserInfo()
                    .compose(RxUtils.applySchedulers(this, true))
                    .map(ResponseDataFunction())
                    .subscribe(object : ErrorHandleSubscriber<UserInfo>(appComponent.rxErrorHandler()) {
                        override fun onNext(t: UserInfo) {
                            UserManager.getInstance().saveUserInfo(t)
                            userInfo = t
                            IdentityHigherActivity.start(this@IdentityActivity, t?.customerIdInfoVO?.national, t?.customerIdInfoVO?.realName, t?.customerIdInfoVO?.idCardType, t?.customerIdInfoVO?.idCardNo, t?.customerIdInfoVO?.surName)
                        }
                    })
    }
}
