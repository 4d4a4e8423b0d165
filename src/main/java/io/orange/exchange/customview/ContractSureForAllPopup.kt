/*
 * Builds a popup window from the popup_contract_unwind_new layout and keeps the base class's
 * animation behaviour.
 */
package io.orange.exchange.customview

import android.content.Context
import android.view.View
import io.orange.exchange.R
import razerdp.basepopup.BasePopupWindow

class ContractSureForAllPopup(mContext: Context) : BasePopupWindow(mContext) {

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_contract_unwind_new)
    }

    /**
     * Only calls the base implementation and hands back its window so setters chain.
     */
    override fun setWidth(width: Int): BasePopupWindow {
        return super.setWidth(width)
    }
}
