/*
 * Bottom popup with four options, each wired to a SureCancelListener callback: tvAllStorage calls
 * onConfirm, tvFollowStorage calls onCancel, tvLegal calls onDismiss, and tvCancel only closes.
 * Every option dismisses the popup after its callback. setFirstText and setSecondText relabel the
 * first two options after the content view exists.
 */
package io.orange.exchange.mvp.ui.mine

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import io.orange.exchange.R
import io.orange.exchange.callback.SureCancelListener
import razerdp.basepopup.BasePopupWindow

/**
 * 存储 弹窗
 */
class StorageTypePopupOld(mContext: Context, private val sureCancelListener: SureCancelListener) : BasePopupWindow(mContext) {


    override fun onCreateContentView(): View {
        val view: View = createPopupById(R.layout.popup_storage_type)
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.tvAllStorage).setOnClickListener {
            sureCancelListener.onConfirm()
            dismiss()
        }
        view.findViewById<TextView>(R.id.tvFollowStorage).setOnClickListener {
            sureCancelListener.onCancel()
            dismiss()
        }
        view.findViewById<TextView>(R.id.tvLegal).setOnClickListener {
            sureCancelListener.onDismiss()
            dismiss()
        }
        return view
    }

    override fun setWidth(width: Int): BasePopupWindow {
        return super.setWidth(width)
    }


    override fun setPopupGravity(popupGravity: Int): BasePopupWindow {
        // The requested gravity is ignored: the popup is always positioned relative to its anchor
        // at Gravity.BOTTOM.
        return setPopupGravity(GravityMode.RELATIVE_TO_ANCHOR, Gravity.BOTTOM)
    }


    fun setFirstText(text: String) {
        // Reads from contentView, so this works only after onCreateContentView has built the
        // layout.
        contentView.findViewById<TextView>(R.id.tvAllStorage).text = text
    }

    fun setSecondText(text: String) {
        contentView.findViewById<TextView>(R.id.tvFollowStorage).text = text
    }
}
