/*
 * Turns a typed amount into a money total in another field by multiplying it by the fixed price
 * string. The total has four decimals when the unit label reads CNY and six otherwise, and
 * clearing the amount clears the total.
 */
package io.orange.exchange.mvp.ui.otc

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import io.orange.exchange.customview.FocusEditText
import io.orange.exchange.utils.MoneyFormatter

class AmountToMoneyWatcher(private val etBuyOrSell: FocusEditText?,
                           private val price: String, private val tvBuyOrSellUnit: TextView?) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if ("" == s.toString()) {
            etBuyOrSell?.setText("")
            return
        }

        // Text that does not parse as a number leaves the total unchanged; an amount of 2 with a
        // price of 3.5 gives 7.0 before formatting.
        val totalMoney = (s.toString().toDoubleOrNull() ?: return) * price.toDouble()
        val formatMoney: String
        if (totalMoney.toString().contains(".")) {
            formatMoney = if (tvBuyOrSellUnit?.text == "CNY") {
                MoneyFormatter.formatFourDecimalsPlain(totalMoney)
            } else {
                MoneyFormatter.formatSixDecimalsPlain(totalMoney)
            }
        } else {
            formatMoney = totalMoney.toString()
        }
        // When the total field already holds the same text, the redundant setText is skipped.
        if (formatMoney == etBuyOrSell?.text.toString()) {
            return
        }

        etBuyOrSell?.setText(formatMoney)
        etBuyOrSell?.setSelection(formatMoney.length)
    }

    override fun afterTextChanged(s: Editable?) {

    }
}
