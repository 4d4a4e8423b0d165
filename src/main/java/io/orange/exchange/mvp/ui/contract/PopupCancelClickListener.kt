/*
 * Click listener that calls b() on its popup; a null popup makes !! throw.
 */
package io.orange.exchange.mvp.ui.contract

import android.view.View

import razerdp.widget.QuickPopup

/**
 * 弹窗点击事件
 */
internal class PopupCancelClickListener(private val mPopup: QuickPopup?) : View.OnClickListener {
    override fun onClick(view: View?) {
        mPopup!!.b()
    }
}
