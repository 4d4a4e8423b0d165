/*
 * Click listener that calls b() on the QuickPopup it was built with.
 */
package io.orange.exchange.mvp.ui.otc

import android.view.View

import razerdp.widget.QuickPopup

internal class RealNameDismissListener(private val mPopup: QuickPopup) : View.OnClickListener {
    override fun onClick(it: View) {
        mPopup.b()
    }
}
