/*
 * Shows a sheet of options inflated from popassetstrans and maps each tap to one callback of the
 * supplied SureCancelListener. The popup closes after every tap. Labels of the first two options
 * can be changed after construction without changing which callback they fire.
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
 * @desp  资产划转
 */
class StorageTypePopupTrans(mContext: Context, private val sureCancelListener: SureCancelListener) : BasePopupWindow(mContext) {

    /**
     * Three option views forward to the listener: tvAllStorage to onConfirm, tvFollowStorage to
     * onCancel, tvLegal to onDismiss. tvCancel fires no callback. The callback runs before
     * dismiss, so it sees the popup still open.
     */
    override fun onCreateContentView(): View {
        val inflate: View = createPopupById(R.layout.popassetstrans)
        val tvCancel = inflate.findViewById<TextView>(R.id.tvCancel)
        tvCancel.setOnClickListener {
            dismiss()
        }
        val tvAllStorage = inflate.findViewById<TextView>(R.id.tvAllStorage)
        tvAllStorage.setOnClickListener {
            sureCancelListener.onConfirm()
            dismiss()
        }
        val tvFollowStorage = inflate.findViewById<TextView>(R.id.tvFollowStorage)
        tvFollowStorage.setOnClickListener {
            sureCancelListener.onCancel()
            dismiss()
        }
        val tvLegal = inflate.findViewById<TextView>(R.id.tvLegal)
        tvLegal.setOnClickListener {
            sureCancelListener.onDismiss()
            dismiss()
        }
        return inflate
    }

    /**
     * Only delegates to the base class and adds no behaviour.
     */
    override fun setWidth(width: Int): BasePopupWindow {
        return super.setWidth(width)
    }

    // The given gravity is ignored; the popup is always placed below its anchor.
    override fun setPopupGravity(popupGravity: Int): BasePopupWindow {
        return setPopupGravity(GravityMode.RELATIVE_TO_ANCHOR, Gravity.BOTTOM)
    }

    /**
     * Looks the view up in contentView on each call and sets only its text, so a click still goes
     * to onConfirm.
     */
    fun setFirstText(text: String) {
        val view = contentView.findViewById<TextView>(R.id.tvAllStorage)
        view.text=text
    }

    /**
     * Same lookup for tvFollowStorage, whose click still goes to onCancel.
     */
    fun setSecondText(text: String) {
        val view = contentView.findViewById<TextView>(R.id.tvFollowStorage)
        view.text=text
    }
}
