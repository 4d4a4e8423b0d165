/*
 * Builds and wires an OTC buy or sell dialog each time a price string arrives from an Rx stream.
 * onNext inflates the dialog and looks up its views. It fills them from the enclosing
 * KycCheckSubscriber's activity and otcTransOrder, branching on buySellType (2 takes the buy
 * texts, any other value the sell texts). It then attaches watchers, focus listeners, a countdown
 * and click handlers. Those helpers receive either this subscriber or lambdas that read the popup
 * variable when they run, so they see the same popup instance.
 */
package io.orange.exchange.mvp.ui.otc

import android.annotation.SuppressLint
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.jakewharton.rxbinding3.view.clicks
import io.orange.exchange.R
import io.orange.exchange.customview.FocusEditText
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import razerdp.basepopup.QuickPopupBuilder
import razerdp.widget.QuickPopup

/**
 * Each emitted value is treated as the current unit price and is rendered into a newly built
 * popup; onError defers to the RxErrorHandler-backed parent.
 */
class BuySellPopupSubscriber(
    private val outer: KycCheckSubscriber,
    rxErrorHandler: RxErrorHandler
) : ErrorHandleSubscriber<String>(rxErrorHandler) {

    /**
     * The CheckResult suppression covers the subscribe call at the end, whose Disposable is not
     * kept, so the click subscription lives as long as the view emits.
     */
    @SuppressLint("CheckResult")
    override fun onNext(newPrice: String) {
        // Kept as a nullable var because the lambdas passed to the cancel and submit handlers
        // capture it and read it at call time.
        var mBuyAndSellPopup: QuickPopup? = QuickPopupBuilder.a(outer.activity)
            .a(R.layout.popup_otc_buy)
            .a(razerdp.basepopup.j().d(Gravity.CENTER).h(ScreenUtils.getScreenWidth()))
            .c()
        mBuyAndSellPopup?.n(false)
        // The dismiss listener is given this subscriber, through which it can reach outer and the
        // activity.
        mBuyAndSellPopup?.a(KeyboardHideOnDismiss(this))
        val tvTitle = mBuyAndSellPopup?.d()?.findViewById<TextView>(R.id.tvTitle)
        val tvCoinType = mBuyAndSellPopup?.d()?.findViewById<TextView>(R.id.tvCoinType)
        val tvLimitAmount = mBuyAndSellPopup?.d()?.findViewById<TextView>(R.id.tvLimitAmount)
        val tvAbleAmount = mBuyAndSellPopup?.d()?.findViewById<TextView>(R.id.tvAbleAmount)
        val etBuyOrSellAmount =
            mBuyAndSellPopup?.d()?.findViewById<FocusEditText>(R.id.etBuyOrSellAmount)
        val tvBuyOrSellCoinName =
            mBuyAndSellPopup?.d()?.findViewById<TextView>(R.id.tvBuyOrSellCoinName)
        val etBuyOrSell = mBuyAndSellPopup?.d()?.findViewById<FocusEditText>(R.id.etBuyOrSell)
        val tvBuyOrSellUnit = mBuyAndSellPopup?.d()?.findViewById<TextView>(R.id.tvBuyOrSellUnit)
        val etTransPwd = mBuyAndSellPopup?.d()?.findViewById<EditText>(R.id.etTransPwd)
        val ivShowPwd = mBuyAndSellPopup?.d()?.findViewById<ImageView>(R.id.ivShowPwd)
        val llTransPwd = mBuyAndSellPopup?.d()?.findViewById<LinearLayout>(R.id.llTransPwd)
        val btnCancel = mBuyAndSellPopup?.d()?.findViewById<TextView>(R.id.btnCancel)
        val btnSure = mBuyAndSellPopup?.d()?.findViewById<TextView>(R.id.btnSure)
        val tvLimit = mBuyAndSellPopup?.d()?.findViewById<TextView>(R.id.tvLimit)
        val tvPrice = mBuyAndSellPopup?.d()?.findViewById<TextView>(R.id.tvPrice)
        val tvSubAmount = mBuyAndSellPopup?.d()?.findViewById<TextView>(R.id.tvSubAmount)
        val tvchoosepayway = mBuyAndSellPopup?.d()?.findViewById<TextView>(R.id.tvchoosepayway)
        val btnsuretip = mBuyAndSellPopup?.d()?.findViewById<TextView>(R.id.btnsuretip)
        val rlsure = mBuyAndSellPopup?.d()?.findViewById<RelativeLayout>(R.id.rlsure)
        val llmarkinfo = mBuyAndSellPopup?.d()?.findViewById<LinearLayout>(R.id.llmarkinfo)
        val tvbusname = mBuyAndSellPopup?.d()?.findViewById<TextView>(R.id.tvbusname)
        val tvcomments = mBuyAndSellPopup?.d()?.findViewById<TextView>(R.id.tvcomments)
        // Only buy orders (type 2) carry the counterparty comment, so for sell orders comment
        // stays null and the remark block is hidden.
        var comment: String? = null
        if (outer.buySellType == 2) {
            comment = outer.otcTransOrder.comment
        }
        // TextUtils.isEmpty is true for both null and "", so an order with a blank comment also
        // hides the nickname and remark row.
        if (!TextUtils.isEmpty(comment)) {
            llmarkinfo?.setVisibility(View.VISIBLE)
            tvbusname?.setText(outer.otcTransOrder.nickName)
            tvcomments?.setText(outer.otcTransOrder.comment)
        } else {
            llmarkinfo?.setVisibility(View.GONE)
        }
        FontUtils.setDinMedium(tvCoinType, outer.activity)
        FontUtils.setDinMedium(tvLimitAmount, outer.activity)
        FontUtils.setDinMedium(tvAbleAmount, outer.activity)
        FontUtils.setDinMedium(tvBuyOrSellCoinName, outer.activity)
        FontUtils.setDinMedium(tvBuyOrSellUnit, outer.activity)
        FontUtils.setDinMedium(etBuyOrSellAmount, outer.activity)
        FontUtils.setDinMedium(etBuyOrSell, outer.activity)
        FontUtils.setDinMedium(etTransPwd, outer.activity)
        FontUtils.setDinMedium(btnsuretip, outer.activity)
        if (outer.buySellType == 2) {
            tvchoosepayway?.setText(outer.activity.getString(R.string.choose_payway))
        } else {
            tvchoosepayway?.setText(outer.activity.getString(R.string.choose_rway))
        }
        // The night-mode hint colour is applied separately to each of the three inputs; in day
        // mode the layout's hint colour is left unchanged.
        if (UserSharedPreferences.getInstance().isNightVersion) {
            etBuyOrSellAmount?.setHintTextColor(outer.activity.resources.getColor(R.color.c3b_bb_night))
        }
        if (UserSharedPreferences.getInstance().isNightVersion) {
            etBuyOrSell?.setHintTextColor(outer.activity.resources.getColor(R.color.c3b_bb_night))
        }
        if (UserSharedPreferences.getInstance().isNightVersion) {
            etTransPwd?.setHintTextColor(outer.activity.resources.getColor(R.color.c3b_bb_night))
        }
        // 45-second countdown tied to the confirm tip
        val subTime = (45 * 1000).toLong()
        // The countdown is 45000 ms with a 1000 ms tick; the popup is handed over in a
        // Ref.ObjectRef holder rather than as a plain value.
        val timer = CodeCountDownTimer(this, btnsuretip, Ref.ObjectRef<QuickPopup?>().also { it.element = mBuyAndSellPopup }, subTime, subTime, 1000)
        timer.start()
        // Text colours are set in both branches, unlike the hint colours above, so each theme gets
        // an explicit colour.
        if (UserSharedPreferences.getInstance().isNightVersion) {
            etBuyOrSellAmount?.setTextColor(outer.activity.resources.getColor(R.color.text_gray222_night))
        } else {
            etBuyOrSellAmount?.setTextColor(outer.activity.resources.getColor(R.color.text_gray222))
        }
        if (UserSharedPreferences.getInstance().isNightVersion) {
            etBuyOrSell?.setTextColor(outer.activity.resources.getColor(R.color.text_gray222_night))
        } else {
            etBuyOrSell?.setTextColor(outer.activity.resources.getColor(R.color.text_gray222))
        }
        val ivAlipay = mBuyAndSellPopup?.d()?.findViewById<ImageView>(R.id.ivAlipay)
        val ivWechat = mBuyAndSellPopup?.d()?.findViewById<ImageView>(R.id.ivWechat)
        val ivBank = mBuyAndSellPopup?.d()?.findViewById<ImageView>(R.id.ivBank)
        // Each payment icon listener receives all three icons, so a click on one can change the
        // state of the other two.
        ivAlipay?.setOnClickListener(PayAlipayClickListener(this, ivAlipay, ivWechat, ivBank))
        ivWechat?.setOnClickListener(PayWechatClickListener(this, ivAlipay, ivWechat, ivBank))
        ivBank?.setOnClickListener(PayBankClickListener(this, ivAlipay, ivWechat, ivBank))
        // Payment types: "01" bank, "02" Alipay, "03" WeChat
        val providerWallet = outer.otcTransOrder.paymentType
        // A null or empty paymentType leaves all three icons at their layout visibility.
        if (!providerWallet.isNullOrEmpty()) {
            if (providerWallet.contains(",")) {
                val providerWalletSplit = providerWallet.split(",")
                if (providerWalletSplit.isEmpty()) {
                    return
                }
                // Codes are matched exactly, so "01,03" shows bank and WeChat, while a padded code
                // such as " 02" or any unknown code shows nothing.
                for (s in providerWalletSplit) {
                    when (s) {
                        "01" -> ivBank?.setVisibility(View.VISIBLE)
                        "02" -> ivAlipay?.setVisibility(View.VISIBLE)
                        "03" -> ivWechat?.setVisibility(View.VISIBLE)
                    }
                }
            } else {
                when (providerWallet) {
                    "01" -> ivBank?.setVisibility(View.VISIBLE)
                    "02" -> ivAlipay?.setVisibility(View.VISIBLE)
                    "03" -> ivWechat?.setVisibility(View.VISIBLE)
                }
            }
        }
        val price = outer.otcTransOrder.price
        tvCoinType?.setText(
            "${MoneyFormatter.instance.formatSixDecimalsPlain(newPrice.toDouble())} ${outer.otcTransOrder.legalCurrency}"
        )
        // Upper limit is remaining quantity times price, where remaining is quantity minus
        // completeQuantity minus frozenQuantity; e.g. 100 − 30 − 10 = 60 at price 7 gives
        // "min~420.0000" with four decimals.
        tvLimitAmount?.setText(
            "${MoneyFormatter.instance.formatFourDecimalsPlain(outer.otcTransOrder.minAmount.toDouble())}~${MoneyFormatter.instance.formatFourDecimalsPlain((outer.otcTransOrder.quantity.toDouble() - BigDecimal(outer.otcTransOrder.completeQuantity).toPlainString().toDouble() - outer.otcTransOrder.frozenQuantity.toDouble()) * outer.otcTransOrder.price.toDouble())}"
        )
        // Shows the same remaining quantity, 60 in the example above, in coin units, using the
        // precision stored under "usdtprecise" with a fallback of 6 decimals.
        tvAbleAmount?.setText(
            "${MoneyFormatter.instance.formatWithPrecision(outer.otcTransOrder.quantity.toDouble() - BigDecimal(outer.otcTransOrder.completeQuantity).toPlainString().toDouble() - outer.otcTransOrder.frozenQuantity.toDouble(), SharedPrefUtils.getInt(outer.activity, "usdtprecise", 6))} ${outer.otcTransOrder.symbol}"
        )
        tvBuyOrSellCoinName?.setText(outer.otcTransOrder.symbol)
        tvBuyOrSellUnit?.setText(outer.otcTransOrder.legalCurrency)
        // Numeric password input type, so the trade password is entered on a digit keyboard with
        // masked characters.
        etTransPwd?.setInputType(
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        )
        outer.activity.limitDecimal(etBuyOrSellAmount, 4)
        // Must run after tvBuyOrSellUnit is filled above: a legal currency text equal to "CNY"
        // limits the total to 2 decimals, and any other currency allows 4.
        outer.activity.limitDecimal(etBuyOrSell, if (tvBuyOrSellUnit?.getText() == "CNY") 2 else 4)
        // Buy orders hide the trade password row, while sell orders show it.
        if (outer.buySellType == 2) {
            etBuyOrSellAmount?.hint = outer.activity.getString(R.string.input_yourbuyamount)
            etBuyOrSell?.hint = outer.activity.getString(R.string.buyin_total)
            llTransPwd?.setVisibility(View.GONE)
            tvTitle?.text = outer.activity.getString(R.string.otc_buyin) + outer.otcTransOrder.symbol
            tvLimit?.setText(outer.activity.getString(R.string.buyin_limit))
            tvPrice?.setText(outer.activity.getString(R.string.buy_single_price))
            tvSubAmount?.setText(outer.activity.getString(R.string.remain_canbuy))
        } else {
            // The sell hint appends the activity's available amount with six decimals and a
            // closing parenthesis.
            etBuyOrSellAmount?.hint = (outer.activity.getString(R.string.input_sell_amount)
                    + " "
                    + MoneyFormatter.instance.formatSixDecimalsPlain(outer.activity.availableAmount.toDouble())
                    + ")")
            etBuyOrSell?.hint = outer.activity.getString(R.string.sell_totals)
            llTransPwd?.setVisibility(View.VISIBLE)
            tvLimit?.setText(outer.activity.getString(R.string.sale_limits))
            tvPrice?.setText(outer.activity.getString(R.string.sell_single_price))
            tvSubAmount?.setText(outer.activity.getString(R.string.remain_cansell))
            tvTitle?.text = outer.activity.getString(R.string.otcsellout) + outer.otcTransOrder.symbol
        }

        // Both watchers get the order's price, not newPrice. The amount field's focus listener is
        // given the watcher built on the total field, and the total field's listener the one built
        // on the amount field.
        val textWatcherForAmount = TotalMoneyTextWatcher(
            etBuyOrSell, price, tvBuyOrSellUnit
        )
        val textWatcherForMoney = AmountTextWatcher(etBuyOrSellAmount, price)
        val lBuyOrSellAmountListener: View.OnFocusChangeListener =
            AmountFocusListener(
                etBuyOrSellAmount, textWatcherForAmount
            )
        etBuyOrSellAmount?.setOnFocusChangeListener(lBuyOrSellAmountListener)
        val lBuyOrSellListener: View.OnFocusChangeListener =
            TotalMoneyFocusListener(
                etBuyOrSell, textWatcherForMoney
            )
        etBuyOrSell?.setOnFocusChangeListener(lBuyOrSellListener)
        // Focus is requested on the total first and then on the amount, so the amount field ends
        // up focused and both focus listeners see a change before the keyboard is shown.
        etBuyOrSell?.requestFocus()
        etBuyOrSellAmount?.requestFocus()
        KeyboardUtils.showSoftInput()
        // The visibility listener below is passed isShowPwd.element, the Boolean value false at
        // construction time, not the holder itself.
        val isShowPwd = Ref.BooleanRef()
        isShowPwd.element = false
        // The `!!` here throws NullPointerException if the layout lacks any of these three inputs.
        // The lambda returns the popup variable's value at click time.
        btnCancel?.setOnClickListener(
            ConfirmTradeClickListener(
                etBuyOrSell!!,
                etBuyOrSellAmount!!,
                etTransPwd!!,
                { mBuyAndSellPopup }
            )
        )
        ivShowPwd?.setOnClickListener(
            PasswordVisibilityToggleListener(
                isShowPwd.element,
                ivShowPwd,
                etTransPwd
            )
        )
        // throttleFirst passes the first click and drops any further clicks within the following
        // 500 ms, so a fast double tap produces one submission.
        rlsure?.let {
            it.clicks()
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(
                    TradeSubmitConsumer(this, etBuyOrSell!!, etBuyOrSellAmount!!,
                        etTransPwd!!, newPrice, { mBuyAndSellPopup }
                    )
                )
        }
    }

    /**
     * Only delegates to ErrorHandleSubscriber, which routes the error to the injected
     * RxErrorHandler.
     */
    override fun onError(t: Throwable) {
        super.onError(t)
    }

    /** The KYC check this popup was opened from; the popup's listeners reach the activity and order through it. */
    internal val kyc: KycCheckSubscriber get() = outer
}
