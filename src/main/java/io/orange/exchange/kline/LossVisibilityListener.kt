/*
 * Makes llLoss visible while the button is checked and GONE when unchecked, and does nothing if
 * the layout is null.
 */
package io.orange.exchange.kline

import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout

class LossVisibilityListener(private val llLoss: LinearLayout?) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        llLoss?.setVisibility(if (isChecked) View.VISIBLE else View.GONE)
    }
}
