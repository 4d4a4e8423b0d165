/*
 * Drives a buy form for C2C trading in which the user picks a coin and a bank card, enters an
 * amount, sees the cost and submits an order. The popups, merchant lookups and order requests
 * belong to the host C2cTransActivity, which sends results back through setCoinText, setBank and
 * updatePageInfo. Those calls fill the shared fields curCoin, selectedBank and merchant, which the
 * amount and submit listeners then read. The host must be attached and the view created before
 * initListeners runs, because each listener reaches the host through transActivity.
 */
package io.orange.exchange.mvp.ui.c2c

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.KeyboardUtils
import com.jakewharton.rxbinding3.widget.textChanges
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter

import io.orange.exchange.R
import io.orange.exchange.app.ExchangeBaseFragment as BoxExFragment
import io.orange.exchange.mvp.entity.response.Bank
import io.orange.exchange.mvp.entity.response.C2CCoin
import io.orange.exchange.mvp.entity.response.Merchant
import io.orange.exchange.mvp.model.api.C2CApi
import io.orange.exchange.mvp.ui.mine.PowerRuleActivity
import io.orange.exchange.utils.GsonUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.UserManager
import kotlinx.android.synthetic.main.fragment_c2c_buy.*

class C2CBuyFragment : BoxExFragment<IPresenter>(){
    // Stays null until updatePageInfo is called. While it is null, typing an amount asks the host
    // to fetch merchant info, and pressing submit does nothing.
    private var merchant: Merchant? = null
    private var transActivity: C2cTransActivity? = null
    private lateinit var requestApi: C2CApi
    // Set by setBank or onActivityResult. Its id goes into the order request, or null goes in when
    // no bank has been chosen.
    private var selectedBank: Bank? = null
    private var curCoin: C2CCoin? = null
    private lateinit var appComponent : AppComponent

    override fun setupFragmentComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(C2CApi::class.java)
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_c2c_buy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the host is any other activity. It runs before initListeners so the
        // listeners find transActivity already set.
        transActivity = requireActivity() as C2cTransActivity
        initListeners()
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    private fun initListeners() {
        requireView().findViewById<TextView>(R.id.tvSpec).setOnClickListener {
            PowerRuleActivity.start(requireActivity(), 1)
        }
        requireView().findViewById<LinearLayout>(R.id.llSelectedBank).setOnClickListener {
            // The host's bank list receives -1 instead of an id when no bank has been chosen yet.
            transActivity?.turnOnBankList(if (selectedBank == null) {
                -1
            } else selectedBank?.id)
        }
        requireView().findViewById<TextView>(R.id.tvSelectedCoin).setOnClickListener {
            // Hides the keyboard first so it does not stay open over the coin popup.
            KeyboardUtils.hideSoftInput(etAmount)
            transActivity?.showCoinPopup()
        }
        // RxBinding's textChanges emits the current text as soon as it is subscribed, so the empty
        // field shows "--" right away.
        etAmount.textChanges()
                .subscribe {
                    if ("" == it.toString()) {
                        tvNeedAmount.text = getString(R.string.need_cny, "--")
                        return@subscribe
                    }
                    // Fetches merchant info for the coin in curCoin. Until updatePageInfo stores
                    // the result, the cost label keeps its previous text.
                    if (merchant == null) {
                        transActivity?.requestMerchantInfo(curCoin?.currencyId, curCoin?.symbol)
                        return@subscribe
                    }
                    // Any non-empty text that is not a valid number (e.g. "." or "-") shows "--"
                    // the same as the empty string.
                    val buyAmount = it.toString().toDoubleOrNull()
                    if (buyAmount == null) {
                        tvNeedAmount.text = getString(R.string.need_cny, "--")
                        return@subscribe
                    }
                    val buyPrice = merchant?.buyPrice!!
                    // The cost is buyPrice times the amount. For example, a price of 6.5 and an
                    // input of "10" pass 65.0 to formatSixDecimalsPlain.
                    tvNeedAmount.text = getString(R.string.need_cny, MoneyFormatter.formatSixDecimalsPlain(buyPrice * buyAmount))
                }
        btnSure.setOnClickListener {
            if (null == merchant) {
                return@setOnClickListener
            } else if (merchant!!.buyCanTrade) {
                val coinId = transActivity?.mSelectedBuyCoinId
                // Every order sent from this fragment uses the fixed order type 1.
                val orderType = 1
                // Sends the price as shown in tvPrice, which is the formatted text written by
                // updatePageInfo, not the raw double.
                val price: String = requireView().findViewById<TextView>(R.id.tvPrice)?.getText().toString()
                val amount: String = requireView().findViewById<EditText>(R.id.etAmount)?.getText().toString()
                val coinSymbol = transActivity?.mSelectedBuyCoinName
                // Checks run in this order: the amount must parse, then fit under the max and over
                // the min, then pass the KYC check. For example, with min 100 and max 5000, an
                // input of 50 shows the too-small message with 100 and the coin symbol.
                if (amount.toDoubleOrNull() == null) {
                    showMessage(getString(R.string.please_input_buy_amount))
                    return@setOnClickListener
                }
                val bankId = if (selectedBank == null) null else selectedBank?.id
                if (amount.toDouble() > merchant!!.max!!) {
                    showMessage(getString(R.string.trans_amount_too_large, merchant?.max, curCoin?.symbol))
                    return@setOnClickListener
                } else if (amount.toDouble() < merchant!!.min!!) {
                    showMessage(getString(R.string.trans_amount_too_small, merchant?.min, curCoin?.symbol))
                    return@setOnClickListener
                }
                val mUserInfo = UserManager.getInstance().userInfo
                // Users whose kycLevel is exactly "KYC_LEVEL_1" get the real-name popup instead of
                // placing an order.
                if (mUserInfo?.kycLevel == "KYC_LEVEL_1") {
                    transActivity?.showRealNamePopup()
                    return@setOnClickListener
                }
                transActivity?.requestOrder(coinId, orderType, price, amount, coinSymbol, bankId, "")
            }
        }
    }

    override fun setData(data: Any?) {

    }

    fun clearInput() {
        // Setting the text fires the textChanges subscriber, which resets the cost label to "--".
        etAmount.setText("")
    }

    fun setCoinText(coin: C2CCoin?) {
        curCoin = coin
        tvSelectedCoin.text = coin?.symbol
    }

    // Stores the merchant for later cost and limit checks, shows its buy price, and enables or
    // disables the submit button according to buyCanTrade.
    fun updatePageInfo(merchant: Merchant) {
        this.merchant = merchant
        tvPrice.text = MoneyFormatter.formatSixDecimalsPlain(merchant.buyPrice)
        if (!merchant.buyCanTrade) {
            btnSure.setBackgroundResource(R.drawable.shape_solid_4dp_gray_unable)
            btnSure.isEnabled = false
        } else {
            btnSure.setBackgroundResource(R.drawable.shape_contract_rise)
            btnSure.isEnabled = true
        }
    }

    fun setBank(selectedBank: Bank?) {
        this.selectedBank = selectedBank
        // A null bank sets the label to null, which TextView shows as empty text.
        tvBank.text = selectedBank?.bankCardNo
    }

    /**
     * 获取没有数据的View
     */
    private fun getEmptyView(): View? {
        val view = View.inflate(activity, R.layout.empty_view, null)
        val tv_empty_tips: TextView = view.findViewById<View>(R.id.tv_empty_tips) as TextView
        tv_empty_tips.text = getString(R.string.no_record)
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only request code 0 with RESULT_OK. The BANK_DATA extra is JSON parsed into a
        // Bank, which replaces selectedBank for the next order.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            val bankData = data?.getStringExtra("BANK_DATA")
            selectedBank = GsonUtils.fromJsonToClass(bankData!!, Bank::class.java) as Bank
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
