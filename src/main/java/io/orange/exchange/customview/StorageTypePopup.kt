/*
 * A popup with three options and a cancel button, each closing the popup after its action.
 * tvAllStorage calls onConfirm, tvFollowStorage calls onCancel and tvLegal calls onDismiss on the
 * given listener, while tvCancel only closes. It is always placed below its anchor.
 */
package io.orange.exchange.customview

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import io.orange.exchange.R
import io.orange.exchange.callback.SureCancelListener
import razerdp.basepopup.BasePopupWindow

class StorageTypePopup(
    mContext: Context,
    private val sureCancelListener: SureCancelListener
) : BasePopupWindow(mContext) {

    override fun onCreateContentView(): View {
        val view = createPopupById(R.layout.popup_storage_type_new)
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.tvAllStorage).setOnClickListener {
            // The listener runs before dismiss, so it is called while the popup is still open.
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

    // The requested gravity is ignored; the popup always sits below its anchor.
    override fun setPopupGravity(popupGravity: Int): BasePopupWindow {
        return setPopupGravity(GravityMode.RELATIVE_TO_ANCHOR, Gravity.BOTTOM)
    }

    /**
     * Relabels the option wired to onConfirm; it reads contentView, which onCreateContentView
     * supplies.
     */
    fun setFirstText(text: String) {
        contentView.findViewById<TextView>(R.id.tvAllStorage).text = text
    }

    /**
     * Relabels the option wired to onCancel, looked up the same way.
     */
    fun setSecondText(text: String) {
        contentView.findViewById<TextView>(R.id.tvFollowStorage).text = text
    }
}
