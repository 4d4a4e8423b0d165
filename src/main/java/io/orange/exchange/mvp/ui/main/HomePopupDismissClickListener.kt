/*
 * Click listener that calls b() on its held QuickPopup for any click.
 */
package io.orange.exchange.mvp.ui.main

import android.view.View
import razerdp.widget.QuickPopup

private class HomePopupDismissClickListener(private val mPopup: QuickPopup) : View.OnClickListener {

    override fun onClick(it: View?) {
        mPopup.b()
    }

}
