/*
 * Wraps a QuickPopup so that clicking the view runs popup.b() once per click.
 */
package io.orange.exchange.mvp.ui.main

import android.view.View

import razerdp.widget.QuickPopup

class PopupHideClickListener(private val popup: QuickPopup) : View.OnClickListener {

    override fun onClick(view: View) {
        popup.b()
    }
}
