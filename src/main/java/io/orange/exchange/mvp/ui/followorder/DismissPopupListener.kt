/*
 * A click listener that, on every click, calls b() on the QuickPopup passed to its constructor.
 */
package io.orange.exchange.mvp.ui.followorder

import android.view.View

import razerdp.widget.QuickPopup

internal class DismissPopupListener(private val mPopup: QuickPopup) : View.OnClickListener {
    override fun onClick(view: View?) {
        mPopup.b()
    }
}
