/*
 * Binds plain strings to a selectable text item and adds a 5 dp left margin to each label.
 */
package io.orange.exchange.mvp.adapter

import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R

class SimpleSelectAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select_mutiple) {
    override fun convert(helper: BaseViewHolder, item: String) {
        val tvMultiple = helper.getView<TextView>(R.id.tvMultiple)
        tvMultiple.setText(item)
        // The cast requires the label's parent in item_select_mutiple to be a LinearLayout, or it
        // throws ClassCastException.
        val layoutParams = tvMultiple.getLayoutParams() as LinearLayout.LayoutParams
        // 5 dp is converted to pixels for the current screen density. The other three margins are
        // set to 0.
        layoutParams.setMargins(ConvertUtils.dp2px(5f), 0, 0, 0)

    }
}
