/*
 * Fills item_rec_detail rows from IventRewardInfo with the reward amount at USDT precision, the
 * customer id, and the creation time formatted to the minute.
 */
package io.orange.exchange.mvp.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.IventRewardInfo
import io.orange.exchange.utils.DateUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.SharedPrefUtils

class RewardDetailAdapter : BaseQuickAdapter<IventRewardInfo, BaseViewHolder>(
    R.layout.item_rec_detail
) {

    override fun convert(helper: BaseViewHolder, item: IventRewardInfo) {
        var priceText = helper.getView<TextView>(R.id.tvusdtamout)
        var time: TextView = helper.getView(R.id.time)
        var tvCustomerId: TextView = helper.getView(R.id.followusdr)
        priceText.text = MoneyFormatter.formatWithPrecision(item.rewardAmount.toDouble(), SharedPrefUtils.getInt(mContext,"usdtprecise",6))
        tvCustomerId.text = item.customerId
        // createTime arrives as a string and must parse as a Long before DateUtils formats it.
        time.text = DateUtils.formatDateTimeMinute(item.createTime.toLong())
    }
}
