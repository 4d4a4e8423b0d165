/*
 * onCreateContentView inflates the frame with its cancel row, and setItems fills the row container
 * later. contentView must therefore already be set when setItems runs, and each call rebuilds the
 * list from scratch.
 */
package io.orange.exchange.customview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import io.orange.exchange.R
import io.orange.exchange.callback.ValueListener
import razerdp.basepopup.BasePopupWindow

/**
 * A pick-one list (coins, countries): one row per item; tapping a row reports the item and its
 * position to the listener and closes the popup, the cancel row just closes it.
 */
class ItemsPopup(mContext: Context, private val valueListener: ValueListener) : BasePopupWindow(mContext) {

    override fun onCreateContentView(): View {
        val view = createPopupById(R.layout.popup_items)
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener { dismiss() }
        return view
    }

    /** Replaces the rows with [items], in order. */
    fun setItems(items: ArrayList<String>) {
        val llItems = contentView.findViewById<LinearLayout>(R.id.llItems)
        // Clearing first lets setItems be called again with a new list without keeping the old
        // rows.
        llItems.removeAllViews()
        val inflater = LayoutInflater.from(contentView.context)
        // Each row is inflated with the container as parent but not attached, so its layout params
        // apply; addView attaches it in list order.
        items.forEachIndexed { position, item ->
            val row = inflater.inflate(R.layout.item_popup_text, llItems, false) as TextView
            row.text = item
            row.setOnClickListener {
                // position is the index in items, so callers can look up the matching entry in
                // their own parallel list.
                valueListener.onChange(item, position)
                dismiss()
            }
            llItems.addView(row)
        }
    }
}
