package io.orange.exchange.mvp.ui.otc

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import io.orange.exchange.customview.FocusEditText
import io.orange.exchange.utils.MoneyFormatter

/**
 * When the user types the **amount**, computes the **total money**
 * (*金额*) as `price * amount` and writes it into `etBuyOrSell`.
 *
 * Fractional results are formatted with
 * [MoneyFormatter.formatFourDecimalsPlain] when the unit is CNY
 * (`tvBuyOrSellUnit.text == "CNY"`) and with
 * [MoneyFormatter.formatSixDecimalsPlain] otherwise.
 */
internal class TotalMoneyTextWatcher(
    private val etBuyOrSell: FocusEditText?,
    private val price: String,
    private val tvBuyOrSellUnit: TextView?,
) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * Clearing the amount clears the total as well.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s.toString().isEmpty()) {
            etBuyOrSell?.setText("")
            return
        }
        // Input that is not a number, such as a lone ".", is ignored here.
        val amount = s.toString().toDoubleOrNull() ?: return
        val totalMoney = price.toDouble() * amount
        val totalMoneyStr =
            if (totalMoney.toString().contains(".")) {
                if (tvBuyOrSellUnit?.text == "CNY") {
                    MoneyFormatter.instance.formatFourDecimalsPlain(totalMoney)
                } else {
                    MoneyFormatter.instance.formatSixDecimalsPlain(totalMoney)
                }
            } else {
                totalMoney.toString()
            }
        // Skip when unchanged to avoid resetting the field and cursor.
        if (totalMoneyStr == etBuyOrSell?.text.toString()) return
        // The cursor is moved to the end because setText resets it to the start.
        etBuyOrSell?.setText(totalMoneyStr)
        etBuyOrSell?.setSelection(totalMoneyStr.length)
    }
}
