/*
 * Binds each String item to an item_trans_info row, using that one string as the avatar source and
 * as the text of the contract type, price, average price and total amount fields.
 */
package io.orange.exchange.mvp.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import io.orange.exchange.R
import io.orange.exchange.utils.ImageViewUtil

class TransInfoAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_trans_info) {
    override fun convert(helper: BaseViewHolder, item: String) {
        val ivTeacher = helper.getView<ImageView>(R.id.ivTeacher)
        ImageViewUtil.loadAvatar(mContext, ivTeacher, item)
        helper.setText(R.id.tvContractType, item)
        helper.setText(R.id.tvPrice, item)
        helper.setText(R.id.tvAvgPrice, item)
        helper.setText(R.id.tvTotalAmount, item)

    }
}
