/*
 * Builds a popup window from the popup_all_contract_for_kline layout and animates it with the base
 * library's default scale animation on show and dismiss.
 */
package io.orange.exchange.customview

import android.content.Context
import android.view.View
import android.view.animation.Animation
import io.orange.exchange.R
import razerdp.basepopup.BasePopupWindow

class AllContractPopupForKline(mContext: Context) : BasePopupWindow(mContext) {

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_all_contract_for_kline)
    }

    override fun onCreateShowAnimation(): Animation {
        return getDefaultScaleAnimation(true)
    }

    /**
     * Passing false picks the reverse of the show animation, so the popup shrinks away.
     */
    override fun onCreateDismissAnimation(): Animation {
        return getDefaultScaleAnimation(false)
    }

    /**
     * Only delegates to the base class. It keeps the returned window so width setting can be
     * chained.
     */
    override fun setWidth(width: Int): BasePopupWindow {
        return super.setWidth(width)
    }
}
