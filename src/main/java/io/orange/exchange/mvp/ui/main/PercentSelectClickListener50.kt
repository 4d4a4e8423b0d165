/*
 * Handles a tap on the 50% chip by storing index 1 and the 50% amount in the shared Ref holders
 * and showing that amount with its currency. The 25% chip is re-enabled or disabled by comparing
 * its amount with minLimit. The 50% chip gets the selected style, and the 75% and 100% chips get
 * the unselected style for the current day or night mode.
 */
package io.orange.exchange.mvp.ui.main

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import io.orange.exchange.R
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences

import kotlin.jvm.internal.Ref

class PercentSelectClickListener50(
    private val subscriber: RiskCalculatorSubscriber,
    private val curPosition: Ref.IntRef,
    private val curSelectedAmount: Ref.DoubleRef,
    private val amount: Double,
    private val amountView: TextView?,
    private val amount25: Double,
    private val minLimit: Double,
    private val tvPercent25: TextView?,
    private val tvPercent50: TextView,
    private val tvPercent75: TextView?,
    private val tvPercent100: TextView?
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Index 1 lets the step buttons move to 0 or 2 from here.
        curPosition.element = 1
        curSelectedAmount.element = amount
        amountView?.text = "${MoneyFormatter.instance.formatAmountByCoin(curSelectedAmount.element, subscriber.userStorage.cfdCurrency)}${subscriber.userStorage.cfdCurrency}"

        // The comparison is strict, so an amount equal to the limit stays enabled; for example, a
        // total of 10 with minLimit 3 gives 2.5 < 3, which disables and greys the 25% chip.
        if (amount25 < minLimit) {
            tvPercent25?.isEnabled = false
            tvPercent25?.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.tvGray3))
            tvPercent25?.setBackgroundResource(R.drawable.shape_solid_4dp_gray_unable3)
        } else {
            // Enabled chips take the unselected look, with white_3b_night text in night mode and
            // white text otherwise.
            if (UserSharedPreferences.getInstance().isNightVersion) {
                tvPercent25?.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.white_3b_night))
                tvPercent25?.isEnabled = true
                tvPercent25?.setBackgroundResource(R.drawable.percent_unselect_night)
            } else {
                tvPercent25?.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.white))
                tvPercent25?.isEnabled = true
                tvPercent25?.setBackgroundResource(R.drawable.percent_unselect)
            }
        }

        tvPercent50.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.orange_8500))
        tvPercent50.setBackgroundResource(R.drawable.shape_stroke_15dp_themecpop)

        // The 75% and 100% chips keep their enabled state; only their text colour and background
        // change.
        if (UserSharedPreferences.getInstance().isNightVersion) {
            tvPercent75?.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.white_3b_night))
            tvPercent100?.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.white_3b_night))
            tvPercent75?.setBackgroundResource(R.drawable.percent_unselect_night)
            tvPercent100?.setBackgroundResource(R.drawable.percent_unselect_night)
        } else {
            tvPercent75?.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.white))
            tvPercent100?.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.white))
            tvPercent75?.setBackgroundResource(R.drawable.percent_unselect)
            tvPercent100?.setBackgroundResource(R.drawable.percent_unselect)
        }
    }
}
