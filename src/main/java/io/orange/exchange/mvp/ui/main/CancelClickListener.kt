/*
 * On click, calls b() on whatever popup the subscriber's ContractFragment holds at that moment; a
 * null popup is skipped.
 */
package io.orange.exchange.mvp.ui.main

import android.view.View

class CancelClickListener(private val subscriber: RiskCalculatorSubscriber) : View.OnClickListener {

    override fun onClick(view: View) {
        ContractFragment.getPopupWindow(subscriber.contractFragment)?.b()
    }
}
