package io.orange.exchange.mvp.ui.otc

import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.KeyboardUtils
import io.orange.exchange.customview.FocusEditText
import razerdp.widget.QuickPopup

/**
 * Hides the keyboard for all three inputs and closes the buy/sell popup,
 * which is looked up through [getPopup] at click time.
 */
internal class ConfirmTradeClickListener(
    private val etBuyOrSell: FocusEditText,
    private val etBuyOrSellAmount: FocusEditText,
    private val etTransPwd: EditText,
    private val getPopup: () -> QuickPopup?,
) : View.OnClickListener {

    /**
     * The popup is looked up at click time because it may be built after this listener, and a null
     * popup is simply not closed.
     */
    override fun onClick(it: View) {
        KeyboardUtils.hideSoftInput(etBuyOrSell)
        KeyboardUtils.hideSoftInput(etBuyOrSellAmount)
        KeyboardUtils.hideSoftInput(etTransPwd)
        getPopup()?.b()
    }
}
