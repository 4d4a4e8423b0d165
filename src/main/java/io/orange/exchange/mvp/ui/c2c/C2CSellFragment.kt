/*
 * Runs the sell side of a C2C trade screen. The user types an amount of the chosen coin, sees the
 * estimated proceeds at the merchant's sell price, picks a bank card and then submits behind a
 * transaction-password dialog. The hosting C2cTransActivity pushes merchant, bank and coin state
 * in through updatePageInfo, setBank and setCoinText. This fragment hands merchant lookups and
 * order creation back to that activity. Submission runs its checks in order: merchant loaded and
 * tradable, numeric amount, bank chosen, amount within the merchant limits, KYC level, password
 * set. Only after all of them pass does the password dialog open.
 */
package io.orange.exchange.mvp.ui.c2c

import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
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
import io.orange.exchange.mvp.ui.mine.TransPwdActivity
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.UserManager

import kotlinx.android.synthetic.main.empty_view.view.*
import kotlinx.android.synthetic.main.fragment_c2c_sell.*

import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig
import razerdp.widget.QuickPopup

class C2CSellFragment : BoxExFragment<IPresenter>() {

    /**
     * Null until the activity calls updatePageInfo; while null, submit does nothing and each
     * numeric amount edit asks the activity for merchant info.
     */
    private var mMerchant: Merchant? = null
    private var mSelectedBank: Bank? = null
    private var curCoin: C2CCoin? = null
    /**
     * Set in onViewCreated by casting the host; the cast throws ClassCastException if this
     * fragment sits in any other activity.
     */
    private var mC2CTransActivity: C2cTransActivity? = null
    private var mTransPwdPopup: QuickPopup? = null
    private lateinit var requestApi: C2CApi

    private lateinit var mAppComponent: AppComponent

    override fun setupFragmentComponent(appComponent: AppComponent) {
        this.mAppComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(C2CApi::class.java)
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_c2c_sell, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mC2CTransActivity = requireActivity() as C2cTransActivity
        initWidget()
    }

    override fun initData(savedInstanceState: Bundle?) {}

    //实名认证/修改支付方式/选择币种/弹出交易密码/
    private fun initWidget() {
        tvSpec.setOnClickListener { PowerRuleActivity.start(requireActivity(), 1) }
        tvSelectedBank.setOnClickListener {
            // Sends -1 when no card is chosen yet, otherwise the current card id, so the list can
            // mark it.
            mC2CTransActivity?.turnOnBankList(mSelectedBank?.id ?: -1)
        }

        tvSelectedCoin.setOnClickListener {
            // Hides the keyboard first so it does not stay over the coin popup.
            KeyboardUtils.hideSoftInput(etAmount)
            mC2CTransActivity?.showCoinPopup()
        }

        tvAll.setOnClickListener {
            // Does nothing until a merchant is loaded or when its amount string is empty;
            // otherwise it fills in the amount formatted to six decimals and moves the cursor to
            // the end.
            val max = mMerchant?.amount ?: return@setOnClickListener
            if (max.isNotEmpty()) {
                etAmount.setText(MoneyFormatter.formatSixDecimalsPlain(max.toDoubleOrNull()).toString())
                etAmount.setSelection(etAmount.text.length)
            }
        }

        etAmount.requestFocus()
        // Empty or non-numeric text shows "--". Without a merchant it requests one for the current
        // coin and leaves the estimate as it is. Otherwise estimate = amount × sellPrice, e.g. 2 ×
        // 6.5 = 13.
        etAmount.textChanges().subscribe {
            if (it.toString().toDoubleOrNull() == null) {
                tvAbleAmount.text = getString(R.string.able_get, "--")
                return@subscribe
            }
            val amount = it.toString().toDouble()
            if (mMerchant == null) {
                mC2CTransActivity?.requestMerchantInfo(curCoin?.currencyId, curCoin?.symbol)
                return@subscribe
            }
            val price = mMerchant?.sellPrice!!
            tvAbleAmount.text = getString(R.string.able_get, MoneyFormatter.formatSixDecimalsPlain(amount.times(price)))
        }

        btnSure.setOnClickListener {
            val m = mMerchant ?: return@setOnClickListener
            // Stops without a message when the merchant cannot sell; updatePageInfo also disables
            // the button in that case.
            if (!m.sellCanTrade!!) return@setOnClickListener

            val coinId = mC2CTransActivity?.mSelectedBuyCoinId
            val tradeType = 2
            // Takes the formatted price shown on screen, not the raw merchant value.
            val price = tvPrice?.text.toString()
            val amounts = etAmount?.text.toString()
            val symbol = mC2CTransActivity?.mSelectedBuyCoinName
            if (amounts.toDoubleOrNull() == null) return@setOnClickListener showMessage(getString(R.string.please_input_sell_amount))
            if (mSelectedBank == null) return@setOnClickListener showMessage(getString(R.string.please_input_bank))
            val bankId = mSelectedBank?.id
            // Both limits are inclusive: with min 100 and max 5000, an amount of 100 passes and
            // 99.9 gets the too-small message.
            if (amounts.toDouble() > m.max!!) return@setOnClickListener showMessage(getString(R.string.trans_amount_too_large, m.max, curCoin?.symbol))
            if (amounts.toDouble() < m.min!!) return@setOnClickListener showMessage(getString(R.string.trans_amount_too_small, m.min, curCoin?.symbol))

            val mUserInfo = UserManager.getInstance().getUserInfo()
            // Only the exact level string triggers the real-name popup. Missing user info gets
            // past this check but stops at the next one, because a null state is not true.
            if (mUserInfo?.kycLevel == "KYC_LEVEL_1") {
                mC2CTransActivity?.showRealNamePopup()
                return@setOnClickListener
            }
            if (mUserInfo?.transPassState != true) return@setOnClickListener showSetTransPassWordPopup()
            showTransPwdPopup(coinId, tradeType, price, amounts, symbol, bankId)
        }
    }

    /**
     * Builds a new popup on every submit and replaces the reference held in mTransPwdPopup.
     */
    private fun showTransPwdPopup(coinId: String?, tradeType: Int, price: String, amounts: String, symbol: String?, bankId: Int?) {
        // Local toggle captured by the eye icon's listener; the password starts out hidden.
        var isShowPwd = false
        mTransPwdPopup = QuickPopupBuilder.a(this)
                .a(R.layout.popup_c2c_trans_pwd)
                .a(QuickPopupConfig().d(Gravity.CENTER).g(true))
                .c()

        val btnCancel = mTransPwdPopup?.d()?.findViewById<TextView>(R.id.btnCancel)
        val btnSure = mTransPwdPopup?.d()?.findViewById<TextView>(R.id.btnSure)
        val etTransPwd = mTransPwdPopup?.d()?.findViewById<EditText>(R.id.etTransPwd)
        val ivShowPwd = mTransPwdPopup?.d()?.findViewById<ImageView>(R.id.ivShowPwd)

        btnCancel?.setOnClickListener { mTransPwdPopup?.b() }
        ivShowPwd?.setOnClickListener {
            isShowPwd = !isShowPwd
            if (isShowPwd) {
                ivShowPwd.isSelected = true
                // The visible state sets the variation alone, while the hidden state combines the
                // text class with the password variation.
                etTransPwd?.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                ivShowPwd.isSelected = false
                etTransPwd?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
        }
        btnSure?.setOnClickListener {
            val transPwd = etTransPwd?.text.toString()
            // Passes the password as typed, empty included, and leaves checking it to
            // requestOrder.
            mC2CTransActivity?.requestOrder(coinId, tradeType, price, amounts, symbol, bankId, transPwd)
            mTransPwdPopup?.b()
        }
    }

    override fun setData(data: Any?) {}

    /**
     * Setting empty text fires textChanges, which resets the estimate to "--".
     */
    fun clearInput() {
        etAmount.setText("")
    }

    /**
     * A null card clears the label, and submit then asks the user to pick a bank.
     */
    fun setBank(selectedBank: Bank?) {
        this.mSelectedBank = selectedBank
        tvSelectedBank.text = selectedBank?.bankCardNo
    }

    private fun getEmptyView(): View {
        val emptyView = View.inflate(requireActivity(), R.layout.empty_view, null)
        emptyView.tv_empty_tips.text = getString(R.string.no_record)
        return emptyView
    }

    /**
     * curCoin feeds the merchant lookup and the limit messages; it leaves mMerchant as it was.
     */
    fun setCoinText(coin: C2CCoin?) {
        curCoin = coin
        tvSelectedCoin.text = curCoin?.symbol
        tvSellSymbol.text = curCoin?.symbol
    }

    /**
     * Stores the merchant, shows its sell price and puts the available amount in the hint. The
     * estimate for an amount already typed stays stale until the text changes again.
     */
    fun updatePageInfo(merchant: Merchant) {
        this.mMerchant = merchant
        tvPrice.text = MoneyFormatter.formatSixDecimalsPlain(merchant.sellPrice)
        etAmount.hint = getString(R.string.cur_able, MoneyFormatter.formatSixDecimalsPlain(merchant.amount.toDoubleOrNull()))
        // Button colour and enabled state both follow sellCanTrade, so a later quote can switch it
        // back on.
        if (!merchant.sellCanTrade) {
            btnSure.setBackgroundResource(R.drawable.shape_solid_4dp_gray_unable)
            btnSure.isEnabled = false
        } else {
            btnSure.setBackgroundResource(R.drawable.shape_contract_rise)
            btnSure.isEnabled = true
        }
    }

    /**
     * Shown when the user has no transaction password; "go setting" opens TransPwdActivity, and
     * cancel only closes the prompt.
     */
    private fun showSetTransPassWordPopup() {
        val mPopup = QuickPopupBuilder.a(this)
                .a(R.layout.popup_follow_unwind_new)
                .a(QuickPopupConfig().d(Gravity.CENTER))
                .c()
        val tvSure = mPopup?.d()?.findViewById<TextView>(R.id.tvSure)
        val tvCancel = mPopup?.d()?.findViewById<TextView>(R.id.tvCancel)
        val tvTitle = mPopup?.d()?.findViewById<TextView>(R.id.tvTitle)
        val tvDesc = mPopup?.d()?.findViewById<TextView>(R.id.tvDesc)
        tvTitle?.text = getString(R.string.remind)
        tvDesc?.text = getString(R.string.c2c_set_trans_pwd)
        tvSure?.text = getString(R.string.go_setting)
        tvSure?.setOnClickListener {
            TransPwdActivity.start(requireActivity())
            mPopup?.b()
        }
        tvCancel?.setOnClickListener { mPopup?.b() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
