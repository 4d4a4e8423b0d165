/*
 * Moves the shared selection one chip higher, stopping at index 3 (100%). It then clicks that chip
 * so its listener recomputes the amount and restyles all chips.
 */
package io.orange.exchange.mvp.ui.main

import android.view.View
import android.widget.TextView

import kotlin.jvm.internal.Ref

class PercentStepUpClickListener(
    private val curPosition: Ref.IntRef,
    private val tvPercent50: TextView?,
    private val tvPercent75: TextView?,
    private val tvPercent100: TextView?
) : View.OnClickListener {

    override fun onClick(view: View) {
        if (curPosition.element == 3) {
            return
        }
        curPosition.element += 1
        // Index 3 clicks tvPercent100 with no enabled check, while the 50% and 75% chips are
        // clicked only if enabled.
        when (curPosition.element) {
            1 -> if (tvPercent50!!.isEnabled) {
                tvPercent50.performClick()
            }
            2 -> if (tvPercent75!!.isEnabled) {
                tvPercent75.performClick()
            }
            3 -> tvPercent100?.performClick()
        }
    }
}
