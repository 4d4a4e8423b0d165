/*
 * Attaches the money-to-amount watcher to the money field only while that field has focus and
 * removes it on blur. Text written into the field while it is unfocused therefore does not start a
 * conversion back into the amount field.
 */
package io.orange.exchange.mvp.ui.otc

import android.view.View
import io.orange.exchange.customview.FocusEditText

internal class MoneyFocusListener(private val etBuyOrSell: FocusEditText?,
                                  private val textWatcherForMoney: MoneyToAmountWatcher) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            etBuyOrSell?.addTextChangedListener(textWatcherForMoney)
        } else {
            etBuyOrSell?.removeTextChangedListener(textWatcherForMoney)
        }
    }

}
