/*
 * Shows each string item as the text of the row's tvMultiple view, one row per list entry.
 */
package io.orange.exchange.mvp.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R

class MultipleSelectAdapter2 : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select_mutiple_new) {

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tvMultiple, item)
    }

}
