/*
 * Click listener that calls b on the QuickPopup it was built with, each time it is clicked.
 */
package io.orange.exchange.mvp.ui.otc

import android.view.View
import razerdp.widget.QuickPopup

internal class DismissPopupListenerD(private val mPopup: QuickPopup) : View.OnClickListener {

    override fun onClick(v: View?) {
        mPopup.b()
    }

}
