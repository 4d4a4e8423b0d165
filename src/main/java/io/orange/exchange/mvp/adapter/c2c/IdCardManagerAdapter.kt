/*
 * Binds each Bank entry to an item_idcard_manager row showing the bank name, card number, branch
 * and icon picture. The row's delete control sends clicks to the adapter's child-click listener.
 * The type field decides whether the row shows that delete control or a selection mark that
 * follows isChecked.
 */
package io.orange.exchange.mvp.adapter.c2c

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.Bank
import io.orange.exchange.utils.ImageViewUtil

/**
 * @ClassName IdCardManagerAdapter
 */
class IdCardManagerAdapter : BaseQuickAdapter<Bank, BaseViewHolder>(R.layout.item_idcard_manager) {
    override fun convert(helper: BaseViewHolder, item: Bank) {
        helper.addOnClickListener(R.id.tvDelCard)
        val ivBankIcon = helper.getView<ImageView>(R.id.ivBankIcon)
        helper.setText(R.id.tvBankName, item.bankName)
        helper.setText(R.id.tvCardNo, item.bankCardNo)
        helper.setText(R.id.tvBankAddress, item.bankBranchName)
        ImageViewUtil.loadImage(mContext, ivBankIcon, item.picture)

        // setGone(id, true) makes a view visible and setGone(id, false) makes it gone. Type 0
        // therefore shows only delete, and any other type shows only the selection icon.
        if (item.type == 0) {
            helper.setGone(R.id.ivSelectedStatus, false)
            helper.setGone(R.id.tvDelCard, true)
        } else {
            helper.setImageResource(R.id.ivSelectedStatus, if (item.isChecked) R.mipmap.idcard_selected else R.mipmap.idcard_unselected)
            helper.setGone(R.id.ivSelectedStatus, true)
            helper.setGone(R.id.tvDelCard, false)
        }
    }
}
