package io.orange.exchange.mvp.ui.otc

import com.blankj.utilcode.util.KeyboardUtils
import razerdp.basepopup.BasePopupWindow

/**
 * Hides the soft keyboard when the buy/sell popup is dismissed.
 */
internal class KeyboardHideOnDismiss(
    private val buySell: BuySellPopupSubscriber,
) : BasePopupWindow.OnDismissListener() {

    /**
     * The keyboard is hidden on every dismissal, including ones not started by the confirm or
     * close buttons.
     */
    override fun onDismiss() {
        KeyboardUtils.hideSoftInput(buySell.kyc.activity)
    }
}
