/*
 * Makes llProfit visible while the button is checked and GONE when unchecked, and does nothing if
 * the layout is null.
 */
package io.orange.exchange.kline

import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout

class ProfitVisibilityListener(private val llProfit: LinearLayout?) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        llProfit?.setVisibility(if (isChecked) View.VISIBLE else View.GONE)
    }
}
