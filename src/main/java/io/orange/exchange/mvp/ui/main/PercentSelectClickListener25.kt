/*
 * Handles a tap on the 25% chip of the close-position popup. It writes index 0 into the shared
 * curPosition and the precomputed 25% amount into curSelectedAmount, which the step buttons and
 * the confirm button read later. It then shows that amount with its currency, paints the 25% chip
 * as selected, and draws the other three chips unselected in the day or night style.
 */
package io.orange.exchange.mvp.ui.main

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import io.orange.exchange.R
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences

import kotlin.jvm.internal.Ref

class PercentSelectClickListener25(
    private val subscriber: RiskCalculatorSubscriber,
    private val curPosition: Ref.IntRef,
    private val curSelectedAmount: Ref.DoubleRef,
    private val amount: Double,
    private val amountView: TextView?,
    private val tvPercent25: TextView,
    private val tvPercent50: TextView?,
    private val tvPercent75: TextView?,
    private val tvPercent100: TextView?
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Index 0 is the lowest slot: PercentStepDownClickListener returns early from here, and
        // PercentStepUpClickListener next moves to 1, the 50% chip.
        curPosition.element = 0
        curSelectedAmount.element = amount
        // The formatted amount is followed directly by cfdCurrency, with no space between them.
        amountView?.text = "${MoneyFormatter.instance.formatAmountByCoin(curSelectedAmount.element, subscriber.userStorage.cfdCurrency)}${subscriber.userStorage.cfdCurrency}"
        tvPercent25.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.orange_8500))
        tvPercent25.setBackgroundResource(R.drawable.shape_stroke_15dp_themecpop)

        // Only the colours and backgrounds of the other chips are reset. Their enabled state is
        // left as earlier handlers set it, so a chip disabled for being under the minimum stays
        // disabled.
        if (UserSharedPreferences.getInstance().isNightVersion) {
            tvPercent50?.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.white_3b_night))
            tvPercent75?.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.white_3b_night))
            tvPercent100?.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.white_3b_night))
            tvPercent50?.setBackgroundResource(R.drawable.percent_unselect_night)
            tvPercent75?.setBackgroundResource(R.drawable.percent_unselect_night)
            tvPercent100?.setBackgroundResource(R.drawable.percent_unselect_night)
        } else {
            tvPercent50?.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.white))
            tvPercent75?.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.white))
            tvPercent100?.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.white))
            tvPercent50?.setBackgroundResource(R.drawable.percent_unselect)
            tvPercent75?.setBackgroundResource(R.drawable.percent_unselect)
            tvPercent100?.setBackgroundResource(R.drawable.percent_unselect)
        }
    }
}
