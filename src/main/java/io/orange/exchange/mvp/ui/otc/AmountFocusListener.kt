package io.orange.exchange.mvp.ui.otc

import android.text.TextWatcher
import android.view.View
import io.orange.exchange.customview.FocusEditText

/**
 * Attaches [TotalMoneyTextWatcher] (or an [AmountToMoneyWatcher]) to the **amount** `FocusEditText`
 * (`etBuyOrSellAmount`) while it has focus and detaches it otherwise —
 * the reverse of [TotalMoneyFocusListener].
 */
internal class AmountFocusListener(
    private val etBuyOrSellAmount: FocusEditText?,
    private val textWatcher: TextWatcher,
) : View.OnFocusChangeListener {

    /**
     * The watcher is attached only while the amount field has focus, so the total it writes into
     * the other field cannot trigger its own watcher back.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            etBuyOrSellAmount?.addTextChangedListener(textWatcher)
        } else {
            etBuyOrSellAmount?.removeTextChangedListener(textWatcher)
        }
    }
}
