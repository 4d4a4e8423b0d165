package io.orange.exchange.mvp.ui.otc

import android.view.View
import io.orange.exchange.customview.FocusEditText

/**
 * Attaches [AmountTextWatcher] to the **total-money** `FocusEditText`
 * (`etBuyOrSell`) while it has focus and detaches it otherwise.
 */
internal class TotalMoneyFocusListener(
    private val etBuyOrSell: FocusEditText?,
    private val textWatcher: AmountTextWatcher,
) : View.OnFocusChangeListener {

    /**
     * Pairing with the amount listener keeps only the focused field's watcher active, which
     * prevents the two fields from updating each other in a loop.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            etBuyOrSell?.addTextChangedListener(textWatcher)
        } else {
            etBuyOrSell?.removeTextChangedListener(textWatcher)
        }
    }
}
