package io.orange.exchange.mvp.ui.otc

import android.view.View
import io.orange.exchange.customview.FocusEditText

/**
 * Only the focused field carries its watcher, so setText from the other field's watcher does not
 * feed back into a loop.
 */
internal class AmountFocusListener(private val etBuyOrSellAmount: FocusEditText?,
                                   private val textWatcherForAmount: AmountToMoneyWatcher) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            etBuyOrSellAmount?.addTextChangedListener(textWatcherForAmount)
        } else {
            etBuyOrSellAmount?.removeTextChangedListener(textWatcherForAmount)
        }
    }

}
