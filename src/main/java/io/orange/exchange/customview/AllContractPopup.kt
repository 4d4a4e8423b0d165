/*
 * Builds a popup window whose content is inflated from the popup_all_contract layout and which
 * scales in when shown and scales out when dismissed.
 */
package io.orange.exchange.customview

import android.content.Context
import android.view.View
import android.view.animation.Animation
import io.orange.exchange.R
import razerdp.basepopup.BasePopupWindow

class AllContractPopup(mContext: Context) : BasePopupWindow(mContext) {

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_all_contract)
    }

    override fun onCreateShowAnimation(): Animation {
        return getDefaultScaleAnimation(true)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getDefaultScaleAnimation(false)

    }

    /**
     * Adds no behaviour: forwards to the base class and returns its window, so callers can chain
     * further setters.
     */
    override fun setWidth(width: Int): BasePopupWindow {
        return super.setWidth(width)
    }
}
