/*
 * On any click, calls b() on the QuickPopup given at construction.
 */
package io.orange.exchange.mvp.ui.c2c

import android.view.View
import razerdp.widget.QuickPopup

internal class DismissClickListener(private val mPopup: QuickPopup) : View.OnClickListener {
    override fun onClick(v: View) {
        mPopup.b()
    }
}
