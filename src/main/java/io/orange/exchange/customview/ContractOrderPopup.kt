/*
 * Builds a popup window from the popup_order layout, with no show or dismiss animation of its own.
 */
package io.orange.exchange.customview

import android.content.Context
import android.view.View
import io.orange.exchange.R
import razerdp.basepopup.BasePopupWindow

class ContractOrderPopup(mContext: Context) : BasePopupWindow(mContext) {

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_order)
    }

    /**
     * Forwards to the base class unchanged and returns its window for chaining.
     */
    override fun setWidth(width: Int): BasePopupWindow {
        return super.setWidth(width)
    }
}
