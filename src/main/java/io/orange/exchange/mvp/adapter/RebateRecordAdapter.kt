/*
 * Binds invitee RebateRecord rows: DIN Next Regular font on three fields, the date part of time,
 * the invitee account, and the reward amount.
 */
package io.orange.exchange.mvp.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.RebateRecord
import io.orange.exchange.utils.FontUtils

class RebateRecordAdapter : BaseQuickAdapter<RebateRecord, BaseViewHolder>(
    R.layout.item_invent_record
) {

    override fun convert(helper: BaseViewHolder, item: RebateRecord) {
        FontUtils.setDinNextRegular(helper.getView(R.id.tvInventDate), mContext)
        FontUtils.setDinNextRegular(helper.getView(R.id.tvAccount), mContext)
        FontUtils.setDinNextRegular(helper.getView(R.id.tvRewardAmount), mContext)
        try {
            // Splitting on a space keeps the text before the first space, so a "day time" value
            // shows only its day. A value without spaces shows whole.
            helper.setText(R.id.tvInventDate, item.time.split(" ")[0])
        } catch (e: Exception) {
            helper.setText(R.id.tvInventDate, item.time)
        }
        helper.setText(R.id.tvRewardAmount, item.amount)
        // The amount is written and then hidden, so tvRewardAmount holds text but is not
        // displayed.
        helper.setGone(R.id.tvRewardAmount, true)
        helper.setText(R.id.tvAccount, item.inviteeAccount)
    }
}
