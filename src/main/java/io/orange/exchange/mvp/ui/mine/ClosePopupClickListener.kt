/*
 * Dismisses the given popup when its view is clicked, and does nothing if the listener was built
 * with a null popup.
 */
package io.orange.exchange.mvp.ui.mine

import android.view.View
import razerdp.widget.QuickPopup

class ClosePopupClickListener(private val mPopup: QuickPopup?) :View.OnClickListener{
    override fun onClick(it: View?) {
        mPopup?.dismiss()
    }
}
