/*
 * Turns a typed money total into an amount in the amount field by dividing it by the fixed price
 * string; clearing the money field clears the amount.
 */
package io.orange.exchange.mvp.ui.otc

import android.text.Editable
import android.text.TextWatcher
import io.orange.exchange.customview.FocusEditText
import io.orange.exchange.utils.MoneyFormatter

class MoneyToAmountWatcher(private val etBuyOrSellAmount: FocusEditText?,
                           private val price: String) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if ("" == s.toString()) {
            etBuyOrSellAmount?.setText("")
            return
        }

        // Input that does not parse as a number leaves the amount unchanged.
        val totalMoney = s.toString().toDoubleOrNull() ?: return

        val result = totalMoney / price.toDouble()
        val resultStr: String
        // The decimal check runs on the typed value, not the quotient: money 10 with price 4 gives
        // 2.5, formatted to six decimals.
        if (totalMoney.toString().contains(".")) {
            resultStr = MoneyFormatter.formatSixDecimalsPlain(result)
        } else {
            resultStr = result.toString()
        }
        // When the amount field already holds the same text, the redundant setText is skipped.
        if (resultStr == etBuyOrSellAmount?.text.toString()) {
            return
        }

        etBuyOrSellAmount?.setText(resultStr)
        etBuyOrSellAmount?.setSelection(resultStr.length)
    }

    override fun afterTextChanged(s: Editable?) {

    }

}
