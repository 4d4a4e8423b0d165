/*
 * Binds each Bank entry to an item_selected_idcard row, showing only the bank name and loading its
 * picture into the icon through ImageViewUtil. No click listeners are registered.
 */
package io.orange.exchange.mvp.adapter.c2c

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.Bank
import io.orange.exchange.utils.ImageViewUtil

/**
 * @ClassName SelectedIdCardAdapter
 */
class SelectedIdCardAdapter : BaseQuickAdapter<Bank, BaseViewHolder>(R.layout.item_selected_idcard) {
    override fun convert(helper: BaseViewHolder, item: Bank) {
        val ivBankIcon = helper.getView<ImageView>(R.id.ivBankIcon)
        helper.setText(R.id.tvBankName, item.bankName)
        ImageViewUtil.loadImage(mContext, ivBankIcon, item.picture)
    }
}
