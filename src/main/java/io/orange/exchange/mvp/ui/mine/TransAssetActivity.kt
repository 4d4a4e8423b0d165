/*
 * Moves a USDT balance between the trans account and one of the contract, follow order, futures or
 * legal tender accounts. The launcher passes a type extra that sets the starting sender and
 * receiver labels, and initData then loads the asset info whose available amounts feed the balance
 * in tvAmount. The two account labels are the shared state: the swap button, the picker result in
 * onActivityResult and the submit handler all branch on which resource strings those texts
 * contain. Submitting chooses the OTC or contract endpoint from the labels, posts
 * TransAssetSuccess on success and closes the screen.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.EmptyDataMessageFunction
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.DecimalInputFilter
import io.orange.exchange.mvp.entity.EmptyData
import io.orange.exchange.mvp.entity.EmptyData1
import io.orange.exchange.mvp.entity.TransAssetSuccess
import io.orange.exchange.mvp.entity.request.TransferVo
import io.orange.exchange.mvp.entity.response.AssetsInfo
import io.orange.exchange.mvp.entity.response.UserAllAsset
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.TextViewUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_asset_trans.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.EventBus
import java.util.concurrent.TimeUnit

/**
 * Uses no presenter: the activity calls MineApi itself through the AppComponent handed to
 * setupActivityComponent, so that method must run before any request is built.
 */
class TransAssetActivity : BoxExActivity<IPresenter>(), IView {
    /**
     * Taken from UserManager in initData; the account row handlers read its role flags when
     * building the option list.
     */
    private var mUserInfo: UserInfo? = null
    /**
     * Set only by the requestUserInfo response; until it arrives, every balance lookup through it
     * yields null and the screen shows 0.0000.
     */
    private var mAssetsInfo: AssetsInfo? = null
    private var mUserAllAsset: UserAllAsset? = null
    /**
     * Checked before the matching available amount in mAssetsInfo; a null or empty value means the
     * mAssetsInfo figure is shown instead.
     */
    private var transAccountAmount: String? = null
    private var contractAccountAmount: String? = null
    private var orderAccountAmount: String? = null
    /**
     * Both lateinit fields are assigned in setupActivityComponent; reading either before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: MineApi
    /**
     * Cleared and refilled on every tap of either account row, so it holds only the options for
     * the latest tap.
     */
    private var mAccountList: ArrayList<String> = ArrayList()

    /**
     * TRANS_TYPE is the intent extra key and the TYPE_ values are what initLanguage switches on;
     * TYPE_FUTURES has no case of its own and falls to the else branch.
     */
    companion object Launcher {
        const val TRANS_TYPE = "trans_type"
        const val TYPE_CONTRACT = 0
        const val TYPE_FOLLOW_ORDER = 1
        const val TYPE_FUTURES = 2
        const val TYPE_LEGAL_TENDER = 3
        fun launch(activity: FragmentActivity?, type: Int) {
            // When the stored boolean "ismnpan" is true, launch returns without starting the
            // screen.
            if (SharedPrefUtils.getBoolean("ismnpan")) {
                return
            }
            val intent = Intent(activity, TransAssetActivity::class.java)
            intent.putExtra(TRANS_TYPE,type)
            activity?.startActivity(intent)
        }
    }

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        // One Retrofit service instance serves the asset lookup and both transfer calls in this
        // class.
        requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    /**
     * Returning true tells the base class not to handle the system bar, and initData calls
     * setStatusBar itself.
     */
    override fun isForbidSystemBarSet(): Boolean {
        return true
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_asset_trans
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        // Sets the fonts on the amount input, the balance and the unit label before any text is
        // set on them.
        FontUtils.setDinMedium(etTransAmount, this)
        FontUtils.setDinMedium(tvAmount, this)
        FontUtils.setDinMedium(tvusdts, this)
        setStatusBar()
        // Must be read before initLanguage installs the account row handlers, which dereference it
        // on the first tap.
        mUserInfo = UserManager.getInstance().userInfo
        initLanguage()
        // The request is asynchronous, so the balance read inside initLanguage sees a null
        // mAssetsInfo and shows 0.0000 until onNext replaces it.
        requestUserInfo()

        val filterList = ArrayList<InputFilter>()
        val filters = DecimalInputFilter()
        // The allowed decimal digits come from the stored "usdtprecise" value, or 6 when nothing
        // is stored.
        filters.setDecimalDigits(SharedPrefUtils.getInt(this, "usdtprecise", 6))
        filterList.add(filters)
        // setFilters replaces the whole array, so any filters declared in the layout are dropped
        // in favour of this one.
        etTransAmount?.filters = filterList.toTypedArray()
    }

    @SuppressLint("CheckResult")
    private fun initLanguage() {
        FontUtils.setDinNextMedium(tvUsdts,this)
        FontUtils.setDinNextRegular(tvCoinName2,this)
        // A missing extra defaults to 0, so an intent without TRANS_TYPE behaves like
        // TYPE_CONTRACT.
        val intExtra = intent.getIntExtra(TRANS_TYPE, 0)
        when (intExtra) {
            TYPE_CONTRACT -> {
                tvSendAccount.text = getString(R.string.trans_account)
                tvAcceptAccount.text = getString(R.string.contract_account)
            }
            TYPE_FOLLOW_ORDER -> {
                tvSendAccount.text = getString(R.string.trans_account)
                tvAcceptAccount.text = getString(R.string.follow_order_account)
            }
            TYPE_LEGAL_TENDER -> {
                tvSendAccount.text = getString(R.string.trans_account)
                tvAcceptAccount.text = getString(R.string.legal_tender_account)
            }
            else -> {
                tvSendAccount.text = getString(R.string.folllacc)
                tvAcceptAccount.text = getString(R.string.trans_account)
            }
        }

        // On first run mAssetsInfo is still null, so this path shows 0.0000 and the asset response
        // overwrites it later.
        val availableAmount = mAssetsInfo?.subAccountInfoVO?.availableAmount
        if (availableAmount == null) {
            tvAmount.text = "0.0000"
        } else {
            // Formatted with the stored usdtprecise digit count, the same count the input filter
            // uses.
            tvAmount.text = MoneyFormatter.formatWithPrecision(availableAmount.toDouble(), SharedPrefUtils.getInt(this, "usdtprecise", 6)).toString()
        }
        toolbar_titletrans.text = getString(R.string.asset_trans)

        // The record icon has a separate night variant chosen from the stored theme flag.
        if (UserSharedPreferences.getInstance().isNightVersion) {
            TextViewUtils.setDrawable(tvRighttrans, R.mipmap.withdraw_record_night)
        } else {
            TextViewUtils.setDrawable(tvRighttrans, R.mipmap.withdraw_record)
        }

        /**
         * Swaps the sending and receiving accounts
         */
        ivchange.setOnClickListener {
            // After the texts swap, the branches below re-derive the receiver and the balance from
            // the new sender; they test containment in this order: assets_money, futures, follow1,
            // legal_tender_account, and the first match wins.
            val accountSend = tvSendAccount.text.toString()
            tvSendAccount.text = tvAcceptAccount.text.toString()
            tvAcceptAccount.text = accountSend

            val curSelectedText = tvSendAccount.text.toString()
            // If both sides now contain assets_money, the receiver is forced to contract_account
            // so the two labels never name the same kind of account.
            if (curSelectedText.contains(getString(R.string.assets_money))) {
                if (tvAcceptAccount.text.contains(getString(R.string.assets_money))) {
                    tvAcceptAccount.text = getString(R.string.contract_account)
                }
                // Balance fallback: a non-empty transAccountAmount is shown, else the trans
                // sub-account's available amount, else 0.0000.
                if (transAccountAmount.isNullOrEmpty()) {
                    val available = mAssetsInfo?.subAccountInfoVO?.availableAmount
                    if (available.isNullOrEmpty()) {
                        tvAmount.text = "0.0000"
                    } else {
                        tvAmount.text = MoneyFormatter.formatSixDecimalsTruncated(available.toDouble()).toString()
                    }
                } else {
                    tvAmount.text = MoneyFormatter.formatSixDecimalsTruncated(transAccountAmount!!.toDouble()).toString()
                }
            } else if (curSelectedText.contains(getString(R.string.futures))) {
                // A futures sender always gets trans_account as the receiver, whatever the
                // receiver was before the swap.
                tvAcceptAccount.text = getString(R.string.trans_account)
                if (contractAccountAmount.isNullOrEmpty()) {
                    val available = mAssetsInfo?.cfdSubAccountInfoVO?.availableAmount
                    if (available.isNullOrEmpty()) {
                        tvAmount.text = "0.0000"
                    } else {
                        tvAmount.text = MoneyFormatter.formatSixDecimalsTruncated(available.toDouble()).toString()
                    }
                } else {
                    if (transAccountAmount.isNullOrEmpty()) {
                        tvAmount.text = "0.0000"
                    } else {
                        tvAmount.text = MoneyFormatter.formatSixDecimalsTruncated(transAccountAmount!!.toDouble()).toString()
                    }
                }
            } else if (curSelectedText.contains(getString(R.string.follow1))) {
                if (orderAccountAmount.isNullOrEmpty()) {
                    // The follow1 sender reads the cfdFixedSubAccountInfoVO balance, the same
                    // source requestUserInfo uses when the sender is folllacc.
                    val available = mAssetsInfo?.cfdFixedSubAccountInfoVO?.availableAmount
                    if (available.isNullOrEmpty()) {
                        tvAmount.text = "0.0000"
                    } else {
                        tvAmount.text = MoneyFormatter.formatSixDecimalsTruncated(available.toDouble()).toString()
                    }
                } else {
                    tvAmount.text = MoneyFormatter.formatSixDecimalsTruncated(orderAccountAmount!!.toDouble()).toString()
                }

                tvAcceptAccount.text = getString(R.string.trans_account)
            } else if (curSelectedText.contains(getString(R.string.legal_tender_account))) {
                if (orderAccountAmount.isNullOrEmpty()) {
                    // A legal tender sender reads the OTC sub-account balance and then gets
                    // trans_account as the receiver.
                    val available = mAssetsInfo?.otcSubAccountInfoVO?.availableAmount
                    if (available.isNullOrEmpty()) {
                        tvAmount.text = "0.0000"
                    } else {
                        tvAmount.text = MoneyFormatter.formatSixDecimalsTruncated(available.toDouble()).toString()
                    }
                } else {
                    tvAmount.text = MoneyFormatter.formatSixDecimalsTruncated(orderAccountAmount!!.toDouble()).toString()
                }
                tvAcceptAccount.text = getString(R.string.trans_account)
            }
        }

        // throttleFirst lets only the first click in each 500 ms window through, so a double tap
        // opens the record screen once.
        tvRighttrans.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                TransRecordActivity.start(this)
            }

        tvAll.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                // Copies the shown balance text into the input; setText runs it through the
                // decimal filter, so it follows the same digit limit as typed input.
                etTransAmount.setText(tvAmount.text)
            }

        // The same 500 ms throttle stops a quick double tap from sending two transfer requests.
        btnSure.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                val amount = etTransAmount.text.toString()
                // Only an empty field is rejected here; transAsset adds its own zero and parse
                // checks, while the OTC path sends the text as it is.
                if (amount.isEmpty()) {
                    ToastUtils.showShort(getString(R.string.please_input_amount))
                    return@subscribe
                }

                val text = tvSendAccount.text
                // A legal tender sender is tested first; otherwise a legal tender receiver also
                // goes to the OTC path, and any other pair goes to transAsset.
                if (text.contains(getString(R.string.legal_tender_account))) {
                    transAssetForOtc("OUT")
                } else {
                    val text1 = tvAcceptAccount.text
                    if (text1.contains(getString(R.string.legal_tender_account))) {
                        transAssetForOtc("IN")
                    } else {
                        transAsset()
                    }
                }

            }

        llSendAccount.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                KeyboardUtils.hideSoftInput(etTransAmount)

                // Cleared first so repeated taps do not stack duplicate entries.
                mAccountList.clear()
                val toString = tvAcceptAccount.text.toString()

                // trans_account always leads the sender options; the role checks below decide what
                // follows it.
                mAccountList.add(getString(R.string.trans_account))

                if (mUserInfo?.isNode!!) {
                    mAccountList.add(getString(R.string.contract_account))
                    mAccountList.add(getString(R.string.follow_order_account))
                    mAccountList.add(getString(R.string.legal_tender_account))
                }else if(mUserInfo?.isTeacher == true){
                    mAccountList.add(getString(R.string.contract_account))
                    mAccountList.add(getString(R.string.follow_order_account))
                    mAccountList.add(getString(R.string.legal_tender_account))
                }else{
                    mAccountList.add(getString(R.string.contract_account))
                    mAccountList.add(getString(R.string.follow_order_account))
                    mAccountList.add(getString(R.string.legal_tender_account))
                }
                // Opens the picker with type 0 and the current sender text; the choice comes back
                // through onActivityResult with the same type.
                showPopupWindow(tvSendAccount, 0)
            }

        llAcceptAccount.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                KeyboardUtils.hideSoftInput(etTransAmount)
                mAccountList.clear()
                val toString = tvSendAccount.text.toString()
                val accountSend = tvSendAccount.text.toString()
                // Receiver options depend on the sender: a sender containing assets_money gets the
                // other accounts, any other sender gets only trans_account.
                if (accountSend.contains(getString(R.string.assets_money))) {
                    if (mUserInfo?.isNode!!) {
                        mAccountList.add(getString(R.string.contract_account))
                        mAccountList.add(getString(R.string.follow_order_account))
                        mAccountList.add(getString(R.string.legal_tender_account))
                    }else if(!mUserInfo?.isTeacher!!){
                        mAccountList.add(getString(R.string.contract_account))
                        mAccountList.add(getString(R.string.follow_order_account))
                        mAccountList.add(getString(R.string.legal_tender_account))
                    }else{
                        mAccountList.add(getString(R.string.contract_account))
                        mAccountList.add(getString(R.string.follow_order_account))
                        mAccountList.add(getString(R.string.legal_tender_account))
                    }
                } else {
                    mAccountList.add(getString(R.string.trans_account))
                }
                // Type 1 tags the picker result so onActivityResult updates the receiver row.
                showPopupWindow(tvAcceptAccount, 1)
            }
    }

    /**
     * Any RESULT_OK result is handled, whatever the requestCode. The chosen label arrives in
     * "floatway" and "type" names the row, 0 for sender and 1 for receiver. A null intent or a
     * missing label returns before any text changes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val curSelectedText = data?.getStringExtra("floatway")
            val type = data?.getIntExtra("type", 0)
            curSelectedText?: return
            when (type) {
                0 ->{
                    tvSendAccount.text = curSelectedText
                    // Applies the same sender rules as the swap button: a clash on assets_money
                    // moves the receiver to contract_account, and futures, follow1 or legal tender
                    // senders force trans_account as receiver.
                    if (curSelectedText.contains(getString(R.string.assets_money))) {
                        if (tvAcceptAccount.text.contains(getString(R.string.assets_money))) {
                            tvAcceptAccount.text = getString(R.string.contract_account)
                        }
                        // The same fallback as the swap: the stored override, then the sub-account
                        // figure, then 0.0000.
                        if (transAccountAmount.isNullOrEmpty()) {
                            val available = mAssetsInfo?.subAccountInfoVO?.availableAmount
                            if (available.isNullOrEmpty()) {
                                tvAmount.text = "0.0000"
                            } else {
                                tvAmount.text = MoneyFormatter.formatSixDecimalsTruncated(available.toDouble()).toString()
                            }
                        } else {
                            tvAmount.text = MoneyFormatter.formatSixDecimalsTruncated(transAccountAmount!!.toDouble()).toString()
                        }
                    } else if (curSelectedText.contains(getString(R.string.futures))) {
                        tvAcceptAccount.text = getString(R.string.trans_account)
                        if (contractAccountAmount.isNullOrEmpty()) {
                            val available = mAssetsInfo?.cfdSubAccountInfoVO?.availableAmount
                            if (available.isNullOrEmpty()) {
                                tvAmount.text = "0.0000"
                            } else {
                                tvAmount.text = MoneyFormatter.formatSixDecimalsTruncated(available.toDouble()).toString()
                            }
                        } else {
                            if (transAccountAmount.isNullOrEmpty()) {
                                tvAmount.text = "0.0000"
                            } else {
                                tvAmount.text = MoneyFormatter.formatSixDecimalsTruncated(transAccountAmount!!.toDouble()).toString()
                            }
                        }
                    } else if (curSelectedText.contains(getString(R.string.follow1))) {

                        // The follow1 choice reads the fixed-contract sub-account balance when no
                        // override is stored.
                        if (orderAccountAmount.isNullOrEmpty()) {
                            val available = mAssetsInfo?.cfdFixedSubAccountInfoVO?.availableAmount
                            if (available.isNullOrEmpty()) {
                                tvAmount.text = "0.0000"
                            } else {
                                tvAmount.text = MoneyFormatter.formatSixDecimalsTruncated(available.toDouble()).toString()
                            }
                        } else {
                            tvAmount.text = MoneyFormatter.formatSixDecimalsTruncated(orderAccountAmount!!.toDouble()).toString()
                        }

                        tvAcceptAccount.text = getString(R.string.trans_account)
                    } else if (curSelectedText.contains(getString(R.string.legal_tender_account))) {

                        // The legal tender choice reads the OTC sub-account balance when no
                        // override is stored.
                        if (orderAccountAmount.isNullOrEmpty()) {
                            val available = mAssetsInfo?.otcSubAccountInfoVO?.availableAmount
                            if (available.isNullOrEmpty()) {
                                tvAmount.text = "0.0000"
                            } else {
                                tvAmount.text = MoneyFormatter.formatSixDecimalsTruncated(available.toDouble()).toString()
                            }
                        } else {
                            tvAmount.text = MoneyFormatter.formatSixDecimalsTruncated(orderAccountAmount!!.toDouble()).toString()
                        }
                        tvAcceptAccount.text = getString(R.string.trans_account)
                    }
                }
                // Receiver chosen. If it contains assets_money and so does the sender, the sender
                // becomes contract_account and shows that balance. Any receiver without
                // assets_money forces trans_account as sender; for example, choosing
                // contract_account as receiver shows the subAccountInfoVO balance.
                1->{
                    tvAcceptAccount.text = curSelectedText
                    if (curSelectedText.contains(getString(R.string.assets_money))) {
                        if (tvSendAccount.text.contains(getString(R.string.assets_money))) {
                            tvSendAccount.text = getString(R.string.contract_account)
                            // The contract balance uses contractAccountAmount when it is set, else
                            // the cfd sub-account figure, else 0.0000.
                            if (contractAccountAmount.isNullOrEmpty()) {
                                val available = mAssetsInfo?.cfdSubAccountInfoVO?.availableAmount
                                if (available.isNullOrEmpty()) {
                                    tvAmount.text = "0.0000"
                                } else {
                                    tvAmount.text = MoneyFormatter.formatSixDecimalsTruncated(available.toDouble()).toString()
                                }
                            } else {
                                tvAmount.text = MoneyFormatter.formatSixDecimalsTruncated(contractAccountAmount!!.toDouble()).toString()
                            }
                        }
                    } else {
                        tvSendAccount.text = getString(R.string.trans_account)
                        if (transAccountAmount.isNullOrEmpty()) {
                            val available = mAssetsInfo?.subAccountInfoVO?.availableAmount
                            if (available.isNullOrEmpty()) {
                                tvAmount.text = "0.0000"
                            } else {
                                tvAmount.text = MoneyFormatter.formatSixDecimalsTruncated(available.toDouble()).toString()
                            }
                        } else {
                            tvAmount.text = MoneyFormatter.formatSixDecimalsTruncated(transAccountAmount!!.toDouble()).toString()
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the row type and current label to ChooseAccountModeActivity; the type comes back in
     * the result so the right row is updated.
     */
    private fun showPopupWindow(tvLocation: TextView, type: Int) {
        ChooseAccountModeActivity.start(this, type, tvLocation.text.toString())
    }

    /**
     * Rejects an empty or zero amount, then picks the endpoint from the labels. Futures on either
     * side goes to transferContractAsset with "CONTRACT"; every other pair goes to transferAsset
     * with "FIXED_CONTRACT". The direction is "OUT" when the sender contains assets_money and "IN"
     * otherwise.
     */
    private fun transAsset() {
        val tansAmount = etTransAmount.text.toString()
        try {
            // "0.000" parses to 0.0 and is rejected here, while a lone "." throws
            // NumberFormatException and is rejected by the catch below.
            if (tansAmount.isEmpty() || tansAmount.toDouble() == 0.0) {
                ToastUtils.showShort(getString(R.string.tranmoneyerror))
                return
            }
        } catch (e: Exception) {
            ToastUtils.showShort(getString(R.string.tranmoneyerror))
            return
        }

        val text = tvSendAccount.text
        val observable: Observable<EmptyData1<EmptyData>>
        if (text.contains(getString(R.string.futures)) || tvAcceptAccount.text.contains(getString(R.string.futures))) {
        // Direction depends only on the sender label, so for the same pair the swap button turns
        // "OUT" into "IN".
        val tansType = if (text.contains(getString(R.string.assets_money))) "OUT" else "IN"
        observable = requestApi.transferContractAsset(TransferVo(tansAmount, "USDT", tansType, "CONTRACT"))
        } else {
            val tansType = if (text.contains(getString(R.string.assets_money))) "OUT" else "IN"
            observable = requestApi.transferAsset(TransferVo(tansAmount,"USDT", tansType, "FIXED_CONTRACT"))
        }
        // applySchedulers is bound to this view. EmptyDataMessageFunction maps the response to a
        // String, and ErrorHandleSubscriber sends failures to the app's rxErrorHandler, so onNext
        // runs only for a successful response.
        observable.compose(RxUtils.applySchedulers(this))
            .map(EmptyDataMessageFunction())
            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                override fun onNext(transAccount: String) {
                    // Other screens listening for TransAssetSuccess on the default EventBus can
                    // refresh their balances before this one closes.
                    EventBus.getDefault().post(TransAssetSuccess(""))
                    ToastUtils.showShort(getString(R.string.asset_trans_success))
                    // Closing on success keeps the user from sending the same transfer twice from
                    // this screen.
                    finish()
                }
            })
    }

    /**
     * The OTC transfer sends the raw field text with account type "OTC" and the same sender-based
     * IN or OUT rule as transAsset.
     */
    private fun transAssetForOtc(transferWay: String) {

        val tansAmount = etTransAmount.text.toString()

        val text = tvSendAccount.text
        val tansType = if (text.contains(getString(R.string.assets_money))) "OUT" else "IN"

        requestApi.transferAsset(TransferVo(tansAmount,"USDT", tansType, "OTC"))
            .compose(RxUtils.applySchedulers(this))
            .map(EmptyDataMessageFunction())
            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                override fun onNext(transAccount: String) {
                    EventBus.getDefault().post(TransAssetSuccess(""))
                    ToastUtils.showShort(getString(R.string.asset_trans_success))
                    finish()
                }
            })

    }

    private fun requestUserInfo() {
        // Fetches USDT asset info; ResponseDataFunction unwraps the response body into the
        // AssetsInfo that onNext receives.
        requestApi.getAssetsInfo("USDT")
            .compose(RxUtils.applySchedulers(this))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<AssetsInfo>(appComponent.rxErrorHandler()) {
                // The balance shown on load matches the sender: the follow account set by the else
                // branch, or the trans account that is the default sender for every other type.
                override fun onNext(assetsinfo: AssetsInfo) {
                    // Kept so the later swaps and picker results can read each sub-account balance
                    // without another request.
                    mAssetsInfo = assetsinfo
                    val availableAmount = if (tvSendAccount.text.toString() == getString(R.string.folllacc)) {
                        mAssetsInfo?.cfdFixedSubAccountInfoVO?.availableAmount
                    } else {
                        mAssetsInfo?.subAccountInfoVO?.availableAmount
                    }
                    if (availableAmount == null) {
                        tvAmount.text = "0.0000"
                    } else {
                        // Uses the truncating six-decimal formatter, not the usdtprecise-based one
                        // initLanguage uses for its first value.
                        tvAmount.text = MoneyFormatter.formatSixDecimalsTruncated(availableAmount.toDouble()).toString()
                    }
                }
            })
    }


}
