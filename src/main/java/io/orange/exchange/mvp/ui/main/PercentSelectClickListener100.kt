/*
 * Handles a tap on the 100% chip, which RiskCalculatorSubscriber also triggers with performClick
 * when it builds the popup. It sets the shared curPosition to 3 and curSelectedAmount to the full
 * position amount, then shows that amount with its currency. It also checks the 25%, 50% and 75%
 * chips against minLimit to enable or disable them, and gives the 100% chip the selected orange
 * style.
 */
package io.orange.exchange.mvp.ui.main

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import io.orange.exchange.R
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences

import kotlin.jvm.internal.Ref

class PercentSelectClickListener100(
    private val subscriber: RiskCalculatorSubscriber,
    private val curPosition: Ref.IntRef,
    private val curSelectedAmount: Ref.DoubleRef,
    private val amountView: TextView?,
    private val amount25: Double,
    private val minLimit: Double,
    private val tvPercent25: TextView?,
    private val amount50: Double,
    private val tvPercent50: TextView?,
    private val amount75: Double,
    private val tvPercent75: TextView?,
    private val tvPercent100: TextView?
) : View.OnClickListener {

    /**
     * Runs as a click handler on the UI thread and mutates the Ref holders shared with the other
     * chip, step and confirm listeners.
     */
    override fun onClick(view: View) {
        curPosition.element = 3
        // The full amount is read from userStorage at tap time instead of from a constructor
        // argument; an amount of 10, for example, makes curSelectedAmount 10.0.
        curSelectedAmount.element = subscriber.userStorage.amount
        amountView?.text = "${MoneyFormatter.instance.formatAmountByCoin(curSelectedAmount.element, subscriber.userStorage.cfdCurrency)}${subscriber.userStorage.cfdCurrency}"

        // This is the first handler run when the popup opens, so these three checks set the
        // initial enabled state of the lower chips. For example, a total of 4 with minLimit 1.5
        // gives 1.0, 2.0 and 3.0, so only the 25% chip starts disabled.
        if (amount25< minLimit){
            tvPercent25?.isEnabled = false
            tvPercent25?.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.tvGray3))
            tvPercent25?.setBackgroundResource(R.drawable.shape_solid_4dp_gray_unable3)
        }else {
            // A chip at or above the limit is enabled again and reset to the unselected background
            // for the current night or day theme.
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
        if (amount50< minLimit){
            tvPercent50?.isEnabled = false
            tvPercent50?.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.tvGray3))
            tvPercent50?.setBackgroundResource(R.drawable.shape_solid_4dp_gray_unable3)
        }else {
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
        // The same rule applies to the 75% chip, compared with its own precomputed amount75.
        if (amount75 < minLimit){
            tvPercent75?.isEnabled= false
            tvPercent75?.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.tvGray3))
            tvPercent75?.setBackgroundResource(R.drawable.shape_solid_4dp_gray_unable3)
        }else {
            if (UserSharedPreferences.getInstance().isNightVersion) {
                tvPercent75?.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.white_3b_night))
                tvPercent75?.isEnabled = true
                tvPercent75?.setBackgroundResource(R.drawable.percent_unselect_night)
            } else {
                tvPercent75?.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.white))
                tvPercent75?.isEnabled = true
                tvPercent75?.setBackgroundResource(R.drawable.percent_unselect)
            }
        }

        // The 100% chip is never disabled here; it only receives the selected text colour and
        // stroke background.
        tvPercent100?.setTextColor(ContextCompat.getColor(ContractFragment.getFragmentContext(subscriber.contractFragment), R.color.orange_8500))
        tvPercent100?.setBackgroundResource(R.drawable.shape_stroke_15dp_themecpop)
    }
}
