/*
 * Click listener that calls b() on the given QuickPopup, whatever view was clicked.
 */
package io.orange.exchange.mvp.ui.otc

import android.view.View
import razerdp.widget.QuickPopup

class PopupCancelListener(
    private val mPopup: QuickPopup
) : View.OnClickListener {
    override fun onClick(view: View) {
        mPopup.b()
    }
}
