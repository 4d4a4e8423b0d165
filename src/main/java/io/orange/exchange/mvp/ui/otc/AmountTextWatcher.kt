/*
 * Turns a typed money total into an amount at a fixed unit price: each change to the watched field
 * is divided by price and written into etBuyOrSellAmount, and only onTextChanged does any work.
 */
package io.orange.exchange.mvp.ui.otc

import android.text.Editable
import android.text.TextWatcher
import io.orange.exchange.customview.FocusEditText
import io.orange.exchange.utils.MoneyFormatter

class AmountTextWatcher(
    private val etBuyOrSellAmount: FocusEditText?,
    private val price: String
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) { }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s.toString().isEmpty()) {
            etBuyOrSellAmount?.setText("")
            return
        }
        // Text that is not a number, such as a lone ".", leaves the amount field unchanged.
        val totalMoney = s.toString().toDoubleOrNull() ?: return
        // price must parse as a Double or this throws; for example, typing 150 at price "3" gives
        // 50.0.
        val amount = totalMoney / price.toDouble()
        val amountStr: String =
            if (totalMoney.toString().contains(".")) {
                MoneyFormatter.instance.formatSixDecimalsPlain(amount)
            } else {
                amount.toString()
            }
        // Skips the write when the field already shows this text, so its cursor and change
        // listeners are not touched for no change.
        if (amountStr == etBuyOrSellAmount?.text.toString()) {
            return
        }
        etBuyOrSellAmount?.setText(amountStr)
        // Moves the cursor to the end of the new text.
        etBuyOrSellAmount?.setSelection(amountStr.length)
    }
}
