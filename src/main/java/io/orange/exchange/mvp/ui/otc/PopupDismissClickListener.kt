/*
 * Calls the one-letter method on the QuickPopup it holds whenever the attached view is clicked.
 */
package io.orange.exchange.mvp.ui.otc

import android.view.View
import razerdp.widget.QuickPopup

/**
 * Click listener that closes [popup].
 */
internal class PopupDismissClickListener(
    private val popup: QuickPopup,
) : View.OnClickListener {

    override fun onClick(it: View) {
        popup.b()
    }
}
