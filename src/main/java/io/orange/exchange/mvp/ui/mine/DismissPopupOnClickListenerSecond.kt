/*
 * Click listener that ignores the clicked view and calls b on its popup.
 */
package io.orange.exchange.mvp.ui.mine

import android.view.View

import razerdp.widget.QuickPopup

class DismissPopupOnClickListenerSecond(private val popup: QuickPopup) : android.view.View.OnClickListener {
    override fun onClick(v: View?) {
        popup.b()
    }
}
