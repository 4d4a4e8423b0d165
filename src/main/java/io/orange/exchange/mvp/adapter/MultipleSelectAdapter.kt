/*
 * Shows each leverage option string unchanged as the tvMultiple text of an
 * item_select_mutiple_new1 row.
 */
package io.orange.exchange.mvp.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R

/**
 * 杠杆选择
 */
class MultipleSelectAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select_mutiple_new1) {

  override fun convert(helper: BaseViewHolder, item: String) {
    helper.setText(R.id.tvMultiple, item)
  }
}
