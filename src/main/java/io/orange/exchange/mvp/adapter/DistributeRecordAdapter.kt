/*
 * Puts the same String item into every text field of an item_distribute_record row, so the date,
 * remark, coin name and value all show identical text.
 */
package io.orange.exchange.mvp.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R

class DistributeRecordAdapter : BaseQuickAdapter<String, BaseViewHolder>(
    R.layout.item_distribute_record
) {

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tvDate, item)
        helper.setText(R.id.tvRemark, item)
        helper.setText(R.id.tvCoinName, item)
        helper.setText(R.id.tvCoinValue, item)
    }
}
