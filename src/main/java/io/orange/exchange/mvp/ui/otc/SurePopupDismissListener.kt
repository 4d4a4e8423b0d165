/*
 * Click listener that calls b() on its QuickPopup; does nothing if that is null.
 */
package io.orange.exchange.mvp.ui.otc

import android.view.View

import razerdp.widget.QuickPopup

internal class SurePopupDismissListener(private val mSurePopup: QuickPopup?) : View.OnClickListener {
    override fun onClick(it: View) {
        mSurePopup?.b()
    }
}
