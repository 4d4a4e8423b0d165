/*
 * On click, passes userStorage.orderNo and the value in curSelectedAmount at that moment to
 * ContractFragment.submitUnwind, so the latest chip selection is what gets submitted.
 */
package io.orange.exchange.mvp.ui.main

import android.view.View

import kotlin.jvm.internal.Ref

class ConfirmCloseClickListener(
    private val subscriber: RiskCalculatorSubscriber,
    private val curSelectedAmount: Ref.DoubleRef
) : View.OnClickListener {

    override fun onClick(view: View) {
        ContractFragment.submitUnwind(subscriber.contractFragment, subscriber.userStorage.orderNo, curSelectedAmount.element)
    }
}
