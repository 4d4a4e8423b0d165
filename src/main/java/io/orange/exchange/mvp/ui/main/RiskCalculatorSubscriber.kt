/*
 * Builds and shows the close-position popup when a RiskForCalculator result arrives. onNext
 * creates a new ContractSureForAllPopup, stores it on the ContractFragment, finds its views
 * through d(), and fills in the close amount and the matching ticker price. It then wires the four
 * percent chips, the step buttons and the confirm and cancel buttons. Those listeners share two
 * Ref holders created here: curPosition, the chip index from 0 to 3, and curSelectedAmount, the
 * amount later submitted.
 */
package io.orange.exchange.mvp.ui.main

import android.view.Gravity
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView

import io.orange.exchange.R
import io.orange.exchange.customview.ContractSureForAllPopup
import io.orange.exchange.mvp.entity.response.RiskForCalculator
import io.orange.exchange.mvp.entity.response.UserStorage
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.MoneyFormatter

import kotlin.jvm.internal.Ref

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

/**
 * contractFragment and userStorage are internal so the listeners in this package can reach the
 * fragment and the position data through the subscriber.
 */
class RiskCalculatorSubscriber(
    internal val contractFragment: ContractFragment,
    internal val userStorage: UserStorage,
    rxErrorHandler: RxErrorHandler
) : ErrorHandleSubscriber<RiskForCalculator>(rxErrorHandler) {

    override fun onNext(riskForCalculator: RiskForCalculator) {
        // tradeMinLimit is the threshold that the 50%, 75% and 100% chip handlers compare each
        // fractional amount with.
        val curCoinTradeLimit = riskForCalculator.tradeMinLimit
        // A fresh popup replaces whatever the fragment held, and every later getPopupWindow call
        // sees this instance, including the one CancelClickListener makes when clicked.
        ContractFragment.setPopupWindow(contractFragment, ContractSureForAllPopup(contractFragment.requireContext()))
        // Each lookup is null-safe, so a missing popup or view leaves that variable null and the
        // matching ?. setup steps are skipped.
        val etCloseAmount = ContractFragment.getPopupWindow(contractFragment)?.d()?.findViewById<TextView>(R.id.etCloseAmount)
        val etClosePrice = ContractFragment.getPopupWindow(contractFragment)?.d()?.findViewById<TextView>(R.id.etClosePrice)
        val btnSure = ContractFragment.getPopupWindow(contractFragment)?.d()?.findViewById<TextView>(R.id.tvSure)
        val etAmount = ContractFragment.getPopupWindow(contractFragment)?.d()?.findViewById<TextView>(R.id.etAmount)
        val ivMins = ContractFragment.getPopupWindow(contractFragment)?.d()?.findViewById<TextView>(R.id.tvreduce)
        val ivAdd = ContractFragment.getPopupWindow(contractFragment)?.d()?.findViewById<TextView>(R.id.tvadds)
        val tvPercent25 = ContractFragment.getPopupWindow(contractFragment)?.d()?.findViewById<TextView>(R.id.tvPercent25)
        val tvPercent50 = ContractFragment.getPopupWindow(contractFragment)?.d()?.findViewById<TextView>(R.id.tvPercent50)
        val tvPercent75 = ContractFragment.getPopupWindow(contractFragment)?.d()?.findViewById<TextView>(R.id.tvPercent75)
        val tvPercent100 = ContractFragment.getPopupWindow(contractFragment)?.d()?.findViewById<TextView>(R.id.tvPercent100)
        FontUtils.setDinMedium(tvPercent25, contractFragment.requireActivity())
        FontUtils.setDinMedium(tvPercent50, contractFragment.requireActivity())
        FontUtils.setDinMedium(tvPercent75, contractFragment.requireActivity())
        FontUtils.setDinMedium(tvPercent100, contractFragment.requireActivity())
        FontUtils.setDinMedium(etAmount, contractFragment.requireActivity())
        FontUtils.setDinMedium(etCloseAmount, contractFragment.requireActivity())
        val btnCancel = ContractFragment.getPopupWindow(contractFragment)?.d()?.findViewById<ImageView>(R.id.btnCancel)
        // The close amount and price fields cannot take focus in touch mode, and the amount shows
        // the whole position with a space before the currency.
        etCloseAmount?.isFocusableInTouchMode = false
        etCloseAmount?.text = "${MoneyFormatter.instance.formatAmountByCoin(userStorage.amount, userStorage.cfdCurrency)} ${userStorage.cfdCurrency}"
        etClosePrice?.isFocusableInTouchMode = false
        // Shows the current price of the first ticker whose symbol ("BTC_USDT") matches the position
        // currency ("BTC"), ignoring case. With no match the price field is left as it is.
        if (ContractFragment.getTickerList(contractFragment).size > 0) {
            for (ticker in ContractFragment.getTickerList(contractFragment)) {
                // cfdCurrency is asserted non-null only when at least one ticker exists; with an
                // empty list, the loop and the assertion are skipped.
                if (ticker.symbol.toUpperCase().replace("_USDT", "").contentEquals(userStorage.cfdCurrency!!.toUpperCase())) {
                    // priceString must parse as a double, and the formatter is keyed by the ticker
                    // symbol rather than the bare currency.
                    etClosePrice?.text = "${MoneyFormatter.instance.formatPriceByCoin(ticker.priceString.toDouble(), ticker.symbol)} USDT"
                    break
                }
            }
        }

        btnCancel?.setOnClickListener(CancelClickListener(this))

        // Ref holders let every listener object created below read and write the same two values.
        val curSelectedAmount = Ref.DoubleRef()
        curSelectedAmount.element = 0.0
        val curPosition = Ref.IntRef()
        curPosition.element = 3

        val totalAmount = userStorage.amount
        // For example, an amount of 8 gives 2.0, 4.0 and 6.0. The 100% amount is not stored,
        // because its listener reads userStorage.amount itself.
        val percent25: Double = totalAmount * 0.25   // 25%契約數量
        val percent50: Double = totalAmount * 0.5    // 50%契約數量
        val percent75: Double = totalAmount * 0.75   // 75%契約數量

        tvPercent25?.setOnClickListener(
            PercentSelectClickListener25(
                this, curPosition, curSelectedAmount, percent25, etAmount, tvPercent25, tvPercent50, tvPercent75, tvPercent100
            )
        )
        tvPercent50?.setOnClickListener(
            PercentSelectClickListener50(
                this, curPosition, curSelectedAmount, percent50, etAmount, percent25, curCoinTradeLimit, tvPercent25, tvPercent50, tvPercent75, tvPercent100
            )
        )
        tvPercent75?.setOnClickListener(
            PercentSelectClickListener75(
                this, curPosition, curSelectedAmount, percent75, etAmount, percent25, curCoinTradeLimit, tvPercent25, percent50, tvPercent50, tvPercent75, tvPercent100
            )
        )
        tvPercent100?.setOnClickListener(
            PercentSelectClickListener100(
                this, curPosition, curSelectedAmount, etAmount, percent25, curCoinTradeLimit, tvPercent25, percent50, tvPercent50, percent75, tvPercent75, tvPercent100
            )
        )

        // This must follow the setOnClickListener calls above, because performClick runs the 100%
        // listener just attached; that sets curSelectedAmount to the full amount and applies the
        // minLimit checks.
        tvPercent100?.performClick()

        ivMins?.setOnClickListener(PercentStepDownClickListener(curPosition, tvPercent25, tvPercent50, tvPercent75))
        ivAdd?.setOnClickListener(PercentStepUpClickListener(curPosition, tvPercent50, tvPercent75, tvPercent100))
        // ConfirmCloseClickListener reads curSelectedAmount when tapped, so it submits whichever
        // chip was last chosen.
        btnSure?.setOnClickListener(ConfirmCloseClickListener(this, curSelectedAmount))

        ContractFragment.getPopupWindow(contractFragment)?.o(Gravity.BOTTOM)
        ContractFragment.getPopupWindow(contractFragment)?.a(null as Animation?)
        ContractFragment.getPopupWindow(contractFragment)?.b(null as Animation?)
        ContractFragment.getPopupWindow(contractFragment)?.L()
    }
}
