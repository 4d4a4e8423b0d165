/*
 * Turns a profit-or-loss figure typed in etStopLoss1 into a price written to etStopLoss. The
 * figure is spread over the position amount and added to or subtracted from the entry price, with
 * the direction set by cfdApplyType and the sign of the input. A null etStopLoss1 skips the focus
 * check.
 */
package io.orange.exchange.mvp.ui.main

import io.orange.exchange.customview.FocusEditText
import io.orange.exchange.mvp.entity.response.UserStorage
import io.orange.exchange.utils.DialogUtils
import io.orange.exchange.utils.MoneyFormatter

class StopLossTextWatcher(
    private val etStopLoss1: FocusEditText?,
    private val etStopLoss: FocusEditText?,
    private val userStorage: UserStorage
) : DialogUtils.OnTextChangedListener {

    override fun onValueChanged(value: String) {
        try {
            // 如果不聚焦在上面就直接跳出
            if (etStopLoss1 != null && !etStopLoss1.hasFocus()) {
                return
            }

            // Clearing the input clears the derived price too.
            if (value.isEmpty()) {
                etStopLoss?.setText("")
                return
            }

            // A lone sign such as "-" or "+-" writes nothing and leaves etStopLoss unchanged.
            if (value.replace("+", "").replace("-", "").isEmpty()) {
                return
            }

            // Any "-" marks the figure negative, and all signs are stripped before parsing. For
            // RISE, price 100, amount 2 and "-10" give (200 - 10) / 2 = 95, while any other type
            // gives 105. Input of "10" gives 105 for RISE and 95 otherwise.
            if (userStorage.cfdApplyType!!.contentEquals("RISE")) {  // 升
                if (value.contains("-")) {
                    etStopLoss?.setText(MoneyFormatter.instance.formatPriceByCoin((userStorage.positionPrice!!.toDouble() * userStorage.amount + (0 - value.replace("-", "").replace("+","").toDouble())) / userStorage.amount, userStorage.cfdCurrency!!))
                } else {
                    etStopLoss?.setText(MoneyFormatter.instance.formatPriceByCoin((userStorage.positionPrice!!.toDouble() * userStorage.amount + value.replace("-", "").replace("+","").toDouble()) / userStorage.amount, userStorage.cfdCurrency!!))
                }
            } else {  // 跌
                if (value.contains("-")) {
                    etStopLoss?.setText(MoneyFormatter.instance.formatPriceByCoin((userStorage.positionPrice!!.toDouble() * userStorage.amount - (0 - value.replace("-", "").replace("+","").toDouble())) / userStorage.amount, userStorage.cfdCurrency!!))
                } else {
                    etStopLoss?.setText(MoneyFormatter.instance.formatPriceByCoin((userStorage.positionPrice!!.toDouble() * userStorage.amount - value.replace("-", "").replace("+","").toDouble()) / userStorage.amount, userStorage.cfdCurrency!!))
                }
            }
        } catch (e: Exception) {
            // Parse errors and null fields asserted with !! all end here and clear etStopLoss.
            etStopLoss?.setText("")
        }
    }
}
