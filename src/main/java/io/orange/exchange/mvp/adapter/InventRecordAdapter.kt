/*
 * Binds an InventRecordvo into an item_invent_record row that shows the registration date and the
 * invitee account.
 */
package io.orange.exchange.mvp.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.InventRecordvo
import io.orange.exchange.utils.FontUtils

/**
 * 邀请适配器
 */
class InventRecordAdapter : BaseQuickAdapter<InventRecordvo, BaseViewHolder>(R.layout.item_invent_record) {

  override fun convert(helper: BaseViewHolder, item: InventRecordvo) {
    FontUtils.setDinNextRegular(helper.getView<TextView>(R.id.tvInventDate), mContext)
    FontUtils.setDinNextRegular(helper.getView<TextView>(R.id.tvAccount), mContext)
    FontUtils.setDinNextRegular(helper.getView<TextView>(R.id.tvRewardAmount), mContext)
    try {
      // Keeps the text before the first space, so 'a b' shows 'a', and a value without spaces
      // shows in full.
      helper.setText(R.id.tvInventDate, item.regTime.split(" ")[0])
    } catch (e: Exception) {
      helper.setText(R.id.tvInventDate, item.regTime)
    }

    // tvAccount is hidden, and the invitee account goes into tvRewardAmount instead.
    helper.setGone(R.id.tvAccount, false)
    helper.setText(R.id.tvRewardAmount, item.inviteeAccount)
  }
}
