/*
 * Renders TeacherFollowStorageNew records as history rows. Each bind restyles the number views,
 * takes the direction label and colors from positionType, formats prices and the earning rate
 * through MoneyFormatter, shortens the timestamps and shows one of three views chosen by
 * order-number length. Every branch sets each view it touches, so a recycled row keeps nothing
 * from its previous item. Taps on rlordernum go to the adapter's child-click listener.
 */
package io.orange.exchange.mvp.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.TeacherFollowStorageNew
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.MoneyFormatter

class FollowHistoryAdapter : BaseQuickAdapter<TeacherFollowStorageNew, BaseViewHolder>(R.layout.item_follow_history_new) {
    override fun convert(helper: BaseViewHolder, item: TeacherFollowStorageNew) {
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvOrderNum), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvOpenEarning), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvUnWindPrice), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvEarningRate), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvUnwindTime), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvOpenTime), mContext)
        // Registering rlordernum sends its taps to the adapter's OnItemChildClickListener with the
        // row position, not to the whole-row click listener.
        helper.addOnClickListener(R.id.rlordernum)
        // A positionType of 1 gets the green background, the rise color and the open_rise1 label.
        // Every other value falls to the red fall style. Both branches write the same contract
        // type text, and each label ends in the leverage plus "X", such as "20X".
        if (item.positionType == 1) {
            helper.setBackgroundRes(R.id.tvContractMultiple, R.drawable.shape_textgreen_new)
            helper.setText(R.id.tvContractMultiple, mContext.getString(R.string.open_rise1) + item.leverage + "X")
            helper.setTextColor(R.id.tvContractMultiple, ContextCompat.getColor(mContext, R.color.rise))

            helper.setText(R.id.tvContractType, mContext.getString(R.string.forever_coin, item.contractName))
        } else {
            helper.setText(R.id.tvContractMultiple, mContext.getString(R.string.open_fall1) + item.leverage + "X")
            helper.setBackgroundRes(R.id.tvContractMultiple, R.drawable.shape_textred_new)
            helper.setTextColor(R.id.tvContractMultiple, ContextCompat.getColor(mContext, R.color.fall))

            helper.setText(R.id.tvContractType, mContext.getString(R.string.forever_coin, item.contractName))
        }
        // The close price is set when present and cleared otherwise, so a recycled row with no
        // close price shows no earlier text.
        if (!item.closePriceStr.isNullOrEmpty()) {
            helper.setText(R.id.tvUnWindPrice, MoneyFormatter.formatPriceByCoin(item.closePriceStr.toString().toDoubleOrNull(), item.contractName!!))
        } else {
            helper.setText(R.id.tvUnWindPrice, "")
        }
        // The sign and color below follow pnl, while the digits come from pnlRatio. A pnlRatio of
        // 0.0125 is passed to the formatter as 1.25, and a pnl of exactly 0 still gets "+" and the
        // rise color.
        val realEarningRate = MoneyFormatter.formatFourDecimalsTruncated(item.pnlRatio * 100)
        helper.setText(R.id.tvEarningRate, (if (item.pnl >= 0) "+" else "") + realEarningRate + "%")
        helper.setTextColor(R.id.tvEarningRate, ContextCompat.getColor(mContext, if (item.pnl >= 0) R.color.rise else R.color.fall))
        helper.setText(R.id.tvOpenEarning, MoneyFormatter.formatPriceByCoin(item.costPrice, item.contractName!!))
        // Dashes become slashes, then the first five characters are dropped, so a time shaped
        // YYYY-MM-DD hh:mm shows as MM/DD hh:mm. A null time passes null to setText.
        helper.setText(R.id.tvOpenTime, item.createTime?.let {
            it.replace("-", "/").substring(5, item.createTime.length)
        })
        helper.setText(R.id.tvUnwindTime, item.updateTime?.let {
            it.replace("-", "/").substring(5, item.updateTime.length)
        })
        helper.setText(R.id.tvOrderNum, item.orderNo)
        // Exactly one of tv26, tv20 and tv0 stays visible, because setGone with true leaves a view
        // shown. An order number of 26 or more characters shows tv0, 20 to 25 characters shows
        // tv20, and anything shorter shows tv26. A 22-character number therefore shows only tv20.
        when {
            item.orderNo!!.length >= 26 -> {
                helper.setGone(R.id.tv26, false)
                helper.setGone(R.id.tv20, false)
                helper.setGone(R.id.tv0, true)
            }
            item.orderNo.length >= 20 -> {
                helper.setGone(R.id.tv26, false)
                helper.setGone(R.id.tv0, false)
                helper.setGone(R.id.tv20, true)
            }
            else -> {
                helper.setGone(R.id.tv26, true)
                helper.setGone(R.id.tv20, false)
                helper.setGone(R.id.tv0, false)
            }
        }
    }
}
