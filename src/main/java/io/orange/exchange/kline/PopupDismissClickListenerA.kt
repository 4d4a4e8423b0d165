/*
 * A click listener that calls b on its QuickPopup for every click, whichever view was clicked.
 */
package io.orange.exchange.kline

import android.view.View
import razerdp.widget.QuickPopup

class PopupDismissClickListenerA(private val mPopup: QuickPopup) : View.OnClickListener {

    override fun onClick(v: View) {
        mPopup.b()
    }
}
