/*
 * Moves the shared percent selection one chip lower, from 75% to 50% to 25%, and stops at index 0.
 * It then clicks the target chip so that chip's own listener updates the amount and styling.
 */
package io.orange.exchange.mvp.ui.main

import android.view.View
import android.widget.TextView

import kotlin.jvm.internal.Ref

class PercentStepDownClickListener(
    private val curPosition: Ref.IntRef,
    private val tvPercent25: TextView?,
    private val tvPercent50: TextView?,
    private val tvPercent75: TextView?
) : View.OnClickListener {

    override fun onClick(view: View) {
        if (curPosition.element == 0) {
            return
        }
        curPosition.element -= 1
        // Clicking a chip runs its PercentSelectClickListener, which writes the same index again;
        // stepping down from 2 to 1, for example, makes the 50% handler store 1.
        when (curPosition.element) {
            0 -> if (tvPercent25!!.isEnabled) {
                tvPercent25.performClick()
            }
            1 -> if (tvPercent50!!.isEnabled) {
                tvPercent50.performClick()
            }
            2 -> if (tvPercent75!!.isEnabled) {
                tvPercent75.performClick()
            }
        }
    }
}
