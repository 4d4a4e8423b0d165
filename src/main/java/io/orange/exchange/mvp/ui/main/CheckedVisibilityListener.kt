/*
 * Drives field visibility from a check box. Whatever the mode, layout is VISIBLE while checked and
 * GONE otherwise, and secondLayout is handled by mode.
 */
package io.orange.exchange.mvp.ui.main

import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout

import io.orange.exchange.customview.FocusEditText

class CheckedVisibilityListener(private val layout: LinearLayout?,
                                private val mode: Int,
                                private val secondLayout: LinearLayout?,
                                private val firstText: FocusEditText?,
                                private val secondText: FocusEditText?) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        layout?.visibility = if (isChecked) View.VISIBLE else View.GONE
        // Only mode 1 lets secondLayout appear, and unchecking there also empties both
        // FocusEditText fields; mode 2, for example, keeps secondLayout GONE and leaves the text
        // alone.
        when (mode) {
            1 -> {
                secondLayout?.visibility = if (isChecked) View.VISIBLE else View.GONE
                if (!isChecked) {
                    firstText?.setText("")
                    secondText?.setText("")
                }
            }
            else -> secondLayout?.visibility = View.GONE
        }
    }
}
