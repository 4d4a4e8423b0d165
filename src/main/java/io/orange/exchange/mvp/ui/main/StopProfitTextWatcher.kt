/*
 * Converts the figure typed in etStopProfit1 into a take-profit price shown in etStopProfit, using
 * userStorage's positionPrice, amount, cfdApplyType and cfdCurrency. Only edits made while
 * etStopProfit1 has focus count, and a null etStopProfit1 skips that check.
 */
package io.orange.exchange.mvp.ui.main

import io.orange.exchange.customview.FocusEditText
import io.orange.exchange.mvp.entity.response.UserStorage
import io.orange.exchange.utils.DialogUtils
import io.orange.exchange.utils.MoneyFormatter

class StopProfitTextWatcher(
    private val etStopProfit1: FocusEditText?,
    private val etStopProfit: FocusEditText?,
    private val userStorage: UserStorage
) : DialogUtils.OnTextChangedListener {

    override fun onValueChanged(text: String) {
        try {
            if (etStopProfit1 != null && !etStopProfit1.hasFocus())
                return

            // Emptying the input also empties the derived price.
            if (text.isEmpty()) {
                etStopProfit?.setText("")
                return
            }

            // Input made only of "+" and "-" writes nothing and keeps the previous price.
            if (text.replace("+", "").replace("-", "").isEmpty())
                return

            // The price is positionPrice ± figure / amount: for RISE the signed figure is added,
            // otherwise it is subtracted. For example, price 50, amount 4 and "+8" give 52 for
            // RISE and 48 for any other type.
            if (userStorage.cfdApplyType!!.contentEquals("RISE")) {  // 升
                if (text.contains("-")) {
                    etStopProfit?.setText(MoneyFormatter.instance.formatPriceByCoin((userStorage.positionPrice!!.toDouble() * userStorage.amount + (0 - text.replace("-", "").replace("+","").toDouble())) / userStorage.amount, userStorage.cfdCurrency!!))
                } else {
                    etStopProfit?.setText(MoneyFormatter.instance.formatPriceByCoin((userStorage.positionPrice!!.toDouble() * userStorage.amount + text.replace("-", "").replace("+","").toDouble()) / userStorage.amount, userStorage.cfdCurrency!!))
                }
            } else {  // 跌
                if (text.contains("-")) {
                    etStopProfit?.setText(MoneyFormatter.instance.formatPriceByCoin((userStorage.positionPrice!!.toDouble() * userStorage.amount - (0 - text.replace("-", "").replace("+","").toDouble())) / userStorage.amount, userStorage.cfdCurrency!!))
                } else {
                    etStopProfit?.setText(MoneyFormatter.instance.formatPriceByCoin((userStorage.positionPrice!!.toDouble() * userStorage.amount - text.replace("-", "").replace("+","").toDouble()) / userStorage.amount, userStorage.cfdCurrency!!))
                }
            }
        } catch (e: Exception) {
            // Non-numeric text such as "1.2.3", or a null positionPrice, cfdApplyType or
            // cfdCurrency, lands here and blanks the price field.
            etStopProfit?.setText("")
        }
    }
}
