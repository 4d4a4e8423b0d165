/*
 * Runs a crypto withdrawal form that only sends the request after a cloud face verification
 * passes. On start it loads the coin list, selects the first coin and fetches that coin's
 * available balance into mAvailable. The withdraw button validates the form against that balance,
 * then requests a signed ticket from MineApi and hands it to WbCloudFaceVerifySdk.
 * FaceLoginListener and its nested result listener carry the form values through the SDK's login
 * and verify callbacks. A successful verification calls back into requestWithdraw with the
 * verification order number, and a successful response closes the screen.
 */
package io.orange.exchange.mvp.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ToastUtils
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import com.webank.facelight.ui.FaceVerifyStatus
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.EmptyDataMessageFunction
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.mvp.entity.request.WithdrawOt
import io.orange.exchange.mvp.entity.request.WithdrawVo
import io.orange.exchange.mvp.entity.response.AssetsInfo
import io.orange.exchange.mvp.entity.response.CertifySign
import io.orange.exchange.mvp.entity.response.CoinInfo
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.DESUtil
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import com.webank.facelight.contants.WbFaceError
import com.webank.facelight.contants.WbFaceVerifyResult
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener
import com.webank.facelight.tools.WbCloudFaceVerifySdk

import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

import razerdp.widget.QuickPopup

class WithdrawActivity : BoxExActivity<IPresenter>(), IView {

    /**
     * Holds a Ref.ObjectRef rather than the popup itself, so the popup can be assigned after this
     * listener is built. A click calls b() on whatever popup is current and does nothing while the
     * reference is still null.
     */
    class SurePopupClickListener(private val surePopup: Ref.ObjectRef<QuickPopup?>) : View.OnClickListener {

        override fun onClick(it: View) {
            surePopup.element?.b()
        }

    }

    object NoOpConsumerOne : Consumer<Unit> {
        override fun accept(it: Unit) {

        }
    }

    object NoOpConsumerTwo : Consumer<Unit> {
        override fun accept(it: Unit) {

        }
    }

    object NoOpConsumerThree : Consumer<Unit> {
        override fun accept(it: Unit) {

        }
    }
    
    object NoOpConsumerFour : Consumer<Unit> {
        override fun accept(it: Unit) {

        }
    }
    
    object NoOpConsumerFive : Consumer<Unit> {
        override fun accept(it: Unit) {

        }
    }
    
    object NoOpConsumerSix : Consumer<Unit> {
        override fun accept(it: Unit) {

        }
    }

    /**
     * Carries every form value through the SDK's asynchronous callbacks, so the withdrawal can be
     * sent after verification without reading the form again. When silent is true, the result
     * toasts are not shown.
     */
    private class FaceLoginListener(val activity: WithdrawActivity, val silent: Boolean, val symbol: String, val series: String,
                                    val chainName: String, val address: String, val memo: String, val amount: String, val tradePwd: String,
                                    val googleCode: String, val idType: String) : WbCloudFaceVeirfyLoginListner {
        override fun onLoginSuccess() {
            // The verification screen is opened only after the SDK login succeeds, and the nested
            // listener receives its outcome.
            WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(activity, FaceVerifyResultListener(this))
        }

        /**
         * A failed login only removes the loading indicator and shows no message, so the form
         * stays filled and the user can tap withdraw again.
         */
        override fun onLoginFailed(error: WbFaceError) {
            activity.hideLoading()
        }
        
        private class FaceVerifyResultListener(private val loginListener: FaceLoginListener) : WbCloudFaceVeirfyResultListener {
            override fun onFinish(result: WbFaceVerifyResult?) {
                // The indicator is hidden first so it goes away in every outcome, including a null
                // result.
                loginListener.activity.hideLoading()
                if (result != null){
                    if (result.isSuccess){
                        if (!loginListener.silent){
                            Toast.makeText(loginListener.activity, "刷脸成功", Toast.LENGTH_SHORT).show()
                        }
                        // result.orderNo is passed as the last argument, which ties the withdrawal
                        // to this particular verification.
                        loginListener.activity.requestWithdraw(loginListener.symbol, loginListener.series, loginListener.chainName,
                                loginListener.address, loginListener.memo, loginListener.amount, loginListener.tradePwd, loginListener.googleCode, result.orderNo)
                    } else {
                        // A failure that has no error object shows nothing at all.
                        val error = result.error
                        if (error != null){
                            if (!loginListener.silent){
                                Toast.makeText(loginListener.activity,"刷脸失败!"+error.desc,Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
                // Outside of ID card verification, a fresh reference is used for the next attempt
                if ("idCard" != loginListener.idType){
                    loginListener.activity.userId = "WbFaceVerifyREF" + System.currentTimeMillis()
                }
            }
        }
       }

    // The screen itself, written from its callers: MainActivity, HomeFragment and MineFragment
    // open it, and FaceLoginListener reads userId and calls hideLoading and requestWithdraw.
    companion object {
        fun start(activity: FragmentActivity?) {
            activity?.startActivity(Intent(activity, WithdrawActivity::class.java))
        }

        fun launch(activity: FragmentActivity?) = start(activity)
    }

    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: MineApi
    /**
     * Replaced as a whole by requestCoins; showCoins indexes into it directly.
     */
    private var mCoins = ArrayList<CoinInfo>()
    /**
     * Stays null until a coin is selected, and checkInput returns silently while it is null.
     */
    private var mCoin: CoinInfo? = null
    /**
     * Starts at 0.0, so any positive amount fails the balance check until the assets response
     * arrives.
     */
    private var mAvailable = 0.0 // the trading account's available balance of mCoin
    /**
     * Starts as a time-stamped reference; the result listener can replace it after a verification.
     */
    var userId: String = "WbFaceVerifyREF" + System.currentTimeMillis()

    /**
     * initData and every request read the lateinit appComponent and requestApi, so this has to run
     * before them.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.activity_withdraw

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.withdraw_coin)
        findViewById<TextView>(R.id.tvCoin).setOnClickListener { showCoins() }
        findViewById<TextView>(R.id.btnWithdraw).setOnClickListener { checkInput() }
        requestCoins()
    }

    /**
     * Only the first coin is selected automatically. An empty list leaves mCoin null, and the
     * withdraw button then does nothing.
     */
    private fun requestCoins() {
        requestApi.getCoinsInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(ResponseDataFunction<ArrayList<CoinInfo>>())
            .subscribe(object : ErrorHandleSubscriber<ArrayList<CoinInfo>>(appComponent.rxErrorHandler()) {
                override fun onNext(coins: ArrayList<CoinInfo>) {
                    mCoins = coins
                    if (coins.isNotEmpty()) selectCoin(coins[0])
                }
            })
    }

    private fun showCoins() {
        if (mCoins.isEmpty()) return
        // Each label is built as "symbol (series)", so a coin with symbol X and series Y appears
        // as "X (Y)".
        val names = mCoins.map { it.symbol + " (" + it.series + ")" }.toTypedArray()
        // The labels are built in the same order as mCoins, so the tapped index maps straight back
        // to its coin.
        AlertDialog.Builder(this).setItems(names) { _, which -> selectCoin(mCoins[which]) }.show()
    }

    /**
     * mCoin and the label change immediately, but mAvailable keeps the previous coin's value until
     * this response arrives.
     */
    private fun selectCoin(coin: CoinInfo) {
        mCoin = coin
        findViewById<TextView>(R.id.tvCoin).text = coin.symbol + " (" + coin.series + ")"
        requestApi.getAssetsInfo(coin.symbol)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(ResponseDataFunction<AssetsInfo>())
            .subscribe(object : ErrorHandleSubscriber<AssetsInfo>(appComponent.rxErrorHandler()) {
                override fun onNext(info: AssetsInfo) {
                    // A missing or unparsable amount becomes 0.0, which blocks every withdrawal.
                    // The label falls back to "0" only when the value is missing.
                    mAvailable = info.subAccountInfoVO?.availableAmount?.toDoubleOrNull() ?: 0.0
                    findViewById<TextView>(R.id.tvAvailable).text = getString(R.string.withdraw_available, info.subAccountInfoVO?.availableAmount ?: "0", coin.symbol)
                }
            })
    }

    /**
     * The value is trimmed, so input made only of spaces counts as empty.
     */
    private fun text(id: Int): String = findViewById<EditText>(id).text.toString().trim()

    /** Checks the form and the balance, then asks for a face check; the withdrawal is sent once it passes. */
    private fun checkInput() {
        val coin = mCoin ?: return
        val address = text(R.id.etAddress)
        val amount = text(R.id.etAmount)
        val tradePwd = text(R.id.etTradePwd)
        // Address and trade password must be non-empty, and the amount must parse as a positive
        // number. For example, "0", "-1" and "abc" are rejected while "0.5" passes. Memo and
        // Google code are optional.
        if (address.isEmpty() || amount.toDoubleOrNull() == null || amount.toDouble() <= 0 || tradePwd.isEmpty()) {
            ToastUtils.showShort(getString(R.string.withdraw_input_needed))
            return
        }
        // The check compares plain doubles: an amount of 1.5 against an available 1.2 is rejected,
        // and exactly 1.2 is allowed.
        if (amount.toDouble() > mAvailable) {
            ToastUtils.showShort(getString(R.string.not_enough_money))
            return
        }
        // Memo and Google code are read only when the ticket arrives, so edits made while waiting
        // are included. Address, amount and password were captured before the request.
        requestApi.getCertifySign(WithdrawOt("", "WITHDRAW"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(ResponseDataFunction<CertifySign>())
            .subscribe(object : ErrorHandleSubscriber<CertifySign>(appComponent.rxErrorHandler()) {
                override fun onNext(certifySign: CertifySign) {
                    openCloudFaceService(certifySign, coin.symbol, coin.series, coin.chainName, address,
                        text(R.id.etMemo), amount, tradePwd, text(R.id.etGoogleCode))
                }
            })
    }

    private fun openCloudFaceService(certifySign: CertifySign, symbol: String, series: String, chainName: String,
                                     address: String, memo: String, amount: String, tradePwd: String, googleCode: String) {
        val serviceLine = UserSharedPreferences.instance.getHttpServiceLine()
        // Only a non-empty service line containing "sydev" selects the test app id and license.
        val isTestLine = !serviceLine.isNullOrEmpty() && serviceLine.contains("sydev")
        val appId = if (isTestLine) "YOUR_WB_TEST_APP_ID" else "YOUR_WB_APP_ID"
        val license = if (isTestLine) "YOUR_WB_TEST_LICENSE" else "YOUR_WB_LICENSE"
        val compareType = "idCard"
        val data = Bundle()
        // Besides the ticket fields from CertifySign, the input carries the chosen app id, a fixed
        // "1.0.0", the license and the ACT mode.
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
        // The SDK's own success page is skipped, while its failure page is still shown.
        data.putBoolean("showSuccessPage", false)
        data.putBoolean("showFailPage", true)
        data.putString("compareType", compareType)
        // The loading indicator stays up across the SDK login and verification, and it is removed
        // by the login-failure or verify-finish callback.
        showLoading()
        WbCloudFaceVerifySdk.getInstance().initSdk(this, data, FaceLoginListener(this, false, symbol, series, chainName,
            address, memo, amount, tradePwd, googleCode, compareType))
    }

    /** Sends the withdrawal (the trade password encrypted as TransPwdActivity set it); the last argument is the order number of the passed face check. */
    fun requestWithdraw(symbol: String, series: String, chainName: String, address: String, memo: String,
                        amount: String, tradePwd: String, googleCode: String, orderNo: String) {
        hideLoading()
        // Only success is handled here: a toast, then the screen closes. Errors go to the shared
        // rxErrorHandler, and the screen stays open with the form intact.
        requestApi.withdraw(WithdrawVo(symbol, series, chainName, address, memo, amount, DESUtil.encryptThreeDESECB(tradePwd, true), googleCode, orderNo))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(EmptyDataMessageFunction())
            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                override fun onNext(message: String) {
                    ToastUtils.showShort(getString(R.string.withdraw_coin_success))
                    finish()
                }
            })
    }
}
