/*
 * Shows or hides option rows from a check box, and layout is visible only while the box is
 * checked. In mode 1, secondLayout follows the same state and unchecking clears both text fields.
 * In any other mode, secondLayout is hidden on every change and the fields keep their text.
 */
package io.orange.exchange.mvp.ui.main

import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout

import io.orange.exchange.customview.FocusEditText

class CheckedLayoutToggleListener(
    private val layout: LinearLayout?,
    private val mode: Int,
    private val secondLayout: LinearLayout?,
    private val firstText: FocusEditText?,
    private val secondText: FocusEditText?
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        layout?.visibility = if (isChecked) View.VISIBLE else View.GONE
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
