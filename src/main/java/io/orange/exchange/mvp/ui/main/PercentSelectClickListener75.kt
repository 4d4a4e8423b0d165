/*
 * Handles a tap on the 75% chip by storing index 2 and the 75% amount in the shared Ref holders
 * and showing that amount. The 25% and 50% chips are each enabled and styled as unselected when
 * their amount meets minLimit, or disabled and greyed when it falls below. The 75% chip is drawn
 * selected and the 100% chip unselected for the current day or night theme.
 */
package io.orange.exchange.mvp.ui.main

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import io.orange.exchange.R
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences

import kotlin.jvm.internal.Ref

class PercentSelectClickListener75(
    private val subscriber: RiskCalculatorSubscriber,
    private val curPosition: Ref.IntRef,
    private val curSelectedAmount: Ref.DoubleRef,
    private val amount: Double,
    private val amountView: TextView?,
    private val amount25: Double,
    private val minLimit: Double,
    private val tvPercent25: TextView?,
    private val amount50: Double,
    private val tvPercent50: TextView?,
    private val tvPercent75: TextView,
    private val tvPercent100: TextView?
) : View.OnClickListener {

    override fun onClick(view: View) {
        // At index 2, the step-down button next targets the 50% chip and the step-up button the
        // 100% chip.
        curPosition.element = 2
        curSelectedAmount.element = amount
        amountView?.text = "${MoneyFormatter.instance.formatAmountByCoin(curSelectedAmount.element, subscriber.userStorage.cfdCurrency)}${subscriber.userStorage.cfdCurrency}"

        // Each lower chip is re-checked on every tap, so its enabled state follows amount25 and
        // minLimit rather than any earlier state.
        if (amount25 < minLimit) {
            tvPercent25?.isEnabled = false
            tvPercent25?.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.tvGray3))
            tvPercent25?.setBackgroundResource(R.drawable.shape_solid_4dp_gray_unable3)
        } else {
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

        // For example, a total of 10 with minLimit 6 gives 2.5 and 5.0, so both the 25% and 50%
        // chips are disabled while the 75% amount of 7.5 is still selected.
        if (amount50 < minLimit) {
            tvPercent50?.isEnabled = false
            tvPercent50?.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.tvGray3))
            tvPercent50?.setBackgroundResource(R.drawable.shape_solid_4dp_gray_unable3)
        } else {
            if (UserSharedPreferences.getInstance().isNightVersion) {
                tvPercent50?.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.white_3b_night))
                tvPercent50?.isEnabled = true
                tvPercent50?.setBackgroundResource(R.drawable.percent_unselect_night)
            } else {
                tvPercent50?.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.white))
                tvPercent50?.isEnabled = true
                tvPercent50?.setBackgroundResource(R.drawable.percent_unselect)
            }
        }

        // The selected chip itself is not checked against minLimit here, so it gets the orange
        // text and stroke background whatever its amount.
        tvPercent75.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.orange_8500))
        tvPercent75.setBackgroundResource(R.drawable.shape_stroke_15dp_themecpop)

        // Night mode is read from the preference each time it is needed, so a theme switch shows
        // up on the next tap.
        if (UserSharedPreferences.getInstance().isNightVersion) {
            tvPercent100?.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.white_3b_night))
            tvPercent100?.setBackgroundResource(R.drawable.percent_unselect_night)
        } else {
            tvPercent100?.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.white))
            tvPercent100?.setBackgroundResource(R.drawable.percent_unselect)
        }
    }
}
