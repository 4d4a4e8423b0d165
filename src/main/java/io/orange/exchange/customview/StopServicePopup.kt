/*
 * Adds nothing to BasePopupWindow beyond its layout, so the text, showing and timing all belong to
 * the caller.
 */
package io.orange.exchange.customview

import android.content.Context
import android.view.View
import razerdp.basepopup.BasePopupWindow
import io.orange.exchange.R

/**
 * The notice shown while the exchange is down for maintenance: a title and the stop period, which
 * the caller fills in (tvTitle, tvStopTime). It has no button; the caller closes it when the
 * service is back.
 */
class StopServicePopup(mContext: Context) : BasePopupWindow(mContext) {

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_stop_service)
    }
}
