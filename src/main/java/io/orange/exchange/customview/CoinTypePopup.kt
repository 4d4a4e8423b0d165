/*
 * Builds a popup window from the popup_mutiple layout and gives it the base library's default
 * scale animation on show and on dismiss.
 */
package io.orange.exchange.customview

import android.content.Context
import android.view.View
import android.view.animation.Animation
import io.orange.exchange.R
import razerdp.basepopup.BasePopupWindow

class CoinTypePopup (mContext: Context) : BasePopupWindow(mContext){

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_mutiple)
    }

    override fun onCreateShowAnimation(): Animation {
        return getDefaultScaleAnimation(true)
    }

    /**
     * The false flag yields the closing scale, mirroring the true flag used when showing.
     */
    override fun onCreateDismissAnimation(): Animation {
        return getDefaultScaleAnimation(false)
    }

    /**
     * Delegates unchanged to the base class and returns its window so calls can be chained.
     */
    override fun setWidth(width: Int): BasePopupWindow {
        return super.setWidth(width)
    }
}
