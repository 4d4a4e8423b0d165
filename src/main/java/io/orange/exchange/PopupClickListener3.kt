/*
 * Click listener that ignores the clicked view and calls b on its popup.
 */
package io.orange.exchange

import android.view.View

import razerdp.widget.QuickPopup

internal class PopupClickListener3(private val mPopup: QuickPopup) : View.OnClickListener {
    override fun onClick(view: View?) {
        mPopup.b()
    }
}
