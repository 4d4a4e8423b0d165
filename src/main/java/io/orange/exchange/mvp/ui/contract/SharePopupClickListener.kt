/*
 * Click listener that calls b() on its popup and does nothing when it is null.
 */
package io.orange.exchange.mvp.ui.contract

import android.view.View

import razerdp.widget.QuickPopup

/**
 * 分享弹窗点击事件
 */
internal class SharePopupClickListener(private val mPopup: QuickPopup?) : View.OnClickListener {
    override fun onClick(view: View?) {
        mPopup?.b()
    }
}
