/*
 * Renders open follow positions from UserFollowStorageNew. Each bind sets the direction badge from
 * positionType. It then derives the earning rate, total asset and risk rate from costPrice,
 * positionNumber, pnl and margin, and writes them through MoneyFormatter and TextViewUtils. As in
 * the history list, order-number length decides which of three views is shown. Taps on ivShare and
 * rlordernum reach the adapter's child-click listener.
 */
package io.orange.exchange.mvp.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.UserFollowStorageNew
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.TextViewUtils

class FollowStatusAdapter : BaseQuickAdapter<UserFollowStorageNew, BaseViewHolder>(R.layout.item_follow_status) {

    override fun convert(helper: BaseViewHolder, item: UserFollowStorageNew) {
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvOrderNum), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvOpenPrice), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvEarningRate), mContext)
        helper.addOnClickListener(R.id.ivShare)
        helper.addOnClickListener(R.id.rlordernum)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvOpenTime), mContext)
        helper.setText(R.id.tvContractType, mContext.getString(R.string.forever_coin, item.contractName))
        // A positionType of 1 uses the green badge with the risenew color. Any other value takes
        // the red branch with fallnew.
        if (item.positionType == 1) {
            helper.setBackgroundRes(R.id.tvContractMultiple, R.drawable.shape_textgreen_new)
            helper.setText(R.id.tvContractMultiple, mContext.getString(R.string.rise_multiple, item.leverage))
            helper.getView<TextView>(R.id.tvContractMultiple).setTextColor(mContext.resources.getColor(R.color.risenew))
        } else {
            helper.setText(R.id.tvContractMultiple, mContext.getString(R.string.fall_multiple, item.leverage))
            helper.setBackgroundRes(R.id.tvContractMultiple, R.drawable.shape_textred_new)
            helper.getView<TextView>(R.id.tvContractMultiple).setTextColor(mContext.resources.getColor(R.color.fallnew))
        }
        //开仓均价
        helper.setText(R.id.tvOpenPrice, MoneyFormatter.formatPriceByCoin(item.costPrice, item.contractName))
        //收益率
        helper.setText(R.id.tvEarningRate, (if (item.pnlRatio < 0) "" else "+") + MoneyFormatter.formatFourDecimalsTruncated(item.pnlRatio * 100) + "%")
        helper.setTextColor(R.id.tvEarningRate, ContextCompat.getColor(mContext, if (item.pnlRatio < 0) R.color.fall else R.color.rise))
        //总数量
        helper.setText(R.id.tvAmount, mContext.getString(R.string.amount_page, item.positionNumber.toString()))
        //总资产
        helper.setText(R.id.tvTotalAsset, MoneyFormatter.formatSixDecimalsTruncated(item.positionNumber * item.costPrice + item.pnl) + " USDT")
        //风险率
        helper.setText(R.id.tvLiquidationPrice, MoneyFormatter.formatFourDecimalsTruncated((item.margin + item.pnl) / item.margin * 100) + "%")
        //浮动盈亏
        TextViewUtils.setPnlText(mContext, helper.getView(R.id.tvEarning), item.pnl)
        //保证金
        helper.setText(R.id.tvCash, item.margin.toString() + " USDT")
        //开仓时间
        helper.setText(R.id.tvOpenTime, item.createTime.replace("-", "/").substring(5, item.createTime.length))
        helper.setText(R.id.tvOrderNum, item.orderNo)
        // Exactly one of tv26, tv20 and tv0 is visible. A number of 26 or more characters shows
        // tv0, 20 to 25 characters shows tv20, and shorter numbers show tv26.
        when  {
            item.orderNo.length >= 26 -> {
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
