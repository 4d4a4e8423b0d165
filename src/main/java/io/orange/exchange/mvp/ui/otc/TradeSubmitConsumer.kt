/*
 * Runs a fixed chain of checks on the popup's inputs, and the first one that fails shows a message
 * and returns. Only then does it call requestOrder with the order, buySellType, the raw amount and
 * total strings, the password, an empty string, the trade pair, extra and the current popup. A
 * buySellType of 1 adds a balance check for USDT and makes the password required. The pay-way
 * message depends on whether buySellType is 2.
 */
package io.orange.exchange.mvp.ui.otc

import android.widget.EditText
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import io.orange.exchange.R
import io.orange.exchange.customview.FocusEditText
import io.reactivex.functions.Consumer
import java.math.BigDecimal
import razerdp.widget.QuickPopup

/**
 * Trade-confirm button: validates the amount, total money, trade password
 * and pay way entered in the buy/sell popup and then places the order
 * through `OTCNewAcytivity.requestOrder(...)`.
 */
internal class TradeSubmitConsumer(
    private val buySell: BuySellPopupSubscriber,
    private val etBuyOrSell: FocusEditText,
    private val etBuyOrSellAmount: FocusEditText,
    private val etTransPwd: EditText,
    private val extra: String,
    private val getPopup: () -> QuickPopup?,
) : Consumer<Unit> {

    /**
     * The keyboards are hidden before validation, so they close even when a check fails.
     */
    override fun accept(it: Unit) {
        KeyboardUtils.hideSoftInput(etBuyOrSell)
        KeyboardUtils.hideSoftInput(etBuyOrSellAmount)
        KeyboardUtils.hideSoftInput(etTransPwd)

        val amount = etBuyOrSellAmount.text.toString()
        val totalMoney = etBuyOrSell.text.toString()
        val tranPwd = etTransPwd.text.toString()
        val activity = buySell.kyc.activity
        val order = buySell.kyc.otcTransOrder

        if (amount.isEmpty()) {
            activity.showMessage(activity.getString(R.string.input_tradeamount))
            return
        }

        // This applies only to USDT when buySellType is 1: an amount above
        // activity.availableAmount is refused, and a non-numeric amount gets the empty-amount
        // message.
        if (order.symbol == "USDT" && buySell.kyc.buySellType == 1) {
            val parsedAmount = amount.toDoubleOrNull() ?: run {
                activity.showMessage(activity.getString(R.string.input_tradeamount))
                return
            }
            val maxIncome = activity.availableAmount.toDouble()
            if (parsedAmount > maxIncome) {
                activity.showMessage(activity.getString(R.string.not_enough_money))
                return
            }
        }
        // This parse runs before the empty-total check below, so an empty total shows its
        // message here.
        val mTotalMoney = totalMoney.toDoubleOrNull() ?: run {
            activity.showMessage(activity.getString(R.string.input_trade_total))
            return
        }
        val quantity = order.quantity.toDouble()
        val paidQ = order.completeQuantity
        // completeQuantity goes through BigDecimal and its plain string before it becomes a
        // Double.
        val paid = BigDecimal(paidQ).toPlainString().toDouble()
        val ing = order.frozenQuantity.toDouble()
        // Remaining quantity of the order times its price.
        val maxIncome = (quantity - paid - ing) * order.price.toDouble()
        // For example, quantity 100, completeQuantity 20, frozenQuantity 30 and price 7 give a cap
        // of 350, so a total of 351 is refused.
        if (mTotalMoney > maxIncome) {
            activity.showMessage(activity.getString(R.string.over_max_trademoney))
            return
        }
        if (totalMoney.isEmpty()) {
            activity.showMessage(activity.getString(R.string.input_trade_total))
            return
        }
        if (buySell.kyc.buySellType == 1 && tranPwd.isEmpty()) {
            activity.showMessage(activity.getString(R.string.please_input_trans_pwd))
            return
        }
        // "-1" is treated as no pay way chosen, and these messages go through ToastUtils instead
        // of activity.showMessage.
        if (activity.priceType == "-1") {
            if (buySell.kyc.buySellType == 2) {
                ToastUtils.showShort(activity.getResources().getString(R.string.choose_payway))
            } else {
                ToastUtils.showShort(activity.getResources().getString(R.string.choose_rway))
            }
            return
        }
        // getPopup() is evaluated at submit time, so whatever popup exists then is passed, and it
        // may be null.
        buySell.kyc.activity.requestOrder(
            buySell.kyc.otcTransOrder,
            buySell.kyc.buySellType,
            amount,
            totalMoney,
            tranPwd,
            "",
            buySell.kyc.activity.curTradePair,
            extra,
            getPopup(),
        )
    }
}
