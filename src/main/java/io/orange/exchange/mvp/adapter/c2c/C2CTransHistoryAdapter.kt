/*
 * Fills one row of the C2C trade history list from a C2COrderHistory item. convert first picks buy
 * or sell from tradeType. That choice sets the coin label, its colour and the count label, and
 * then payState is mapped to a status text and colour. The fields shared by both cases (time,
 * price, amount, total and order number) are filled afterwards. Taps on the status view go to the
 * adapter's child-click listener, which is registered here.
 */
package io.orange.exchange.mvp.adapter.c2c

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.C2COrderHistory
import io.orange.exchange.utils.DateUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.TextViewUtils

/**
 * @ClassName C2CTransHistoryAdapter
 */
class C2CTransHistoryAdapter : BaseQuickAdapter<C2COrderHistory, BaseViewHolder>(R.layout.item_c2c_trans_history) {
    override fun convert(helper: BaseViewHolder, item: C2COrderHistory) {
        val tvTransStatus = helper.getView<TextView>(R.id.tvTransStatus)

        // Registers the status view for child clicks so that a listener set with
        // setOnItemChildClickListener receives its taps; the registration runs again on every
        // bind.
        helper.addOnClickListener(R.id.tvTransStatus)
//        tradeType  1：买入2:卖出
        if (item.tradeType == "1") {
            helper.setText(R.id.tvTransCoin, "买入" + item.symbol)
            helper.setText(R.id.tvTransTypeCount, "买入数量")
            helper.setTextColor(R.id.tvTransCoin, ContextCompat.getColor(mContext, R.color.rise))
            when (item.payState) {
                "0" -> {
                    tvTransStatus.text = "待支付"
                    // Buy rows get a trailing arrow icon for payStates "0" to "3". Among buy
                    // states, only "3" is coloured rise, and the others use fall.
                    TextViewUtils.setCompoundDrawable(tvTransStatus, R.mipmap.ic_login_arrow_right)
                    tvTransStatus.setTextColor(ContextCompat.getColor(mContext, R.color.fall))
                }
                "1" -> {
                    tvTransStatus.text = "待充值"
                    tvTransStatus.setTextColor(ContextCompat.getColor(mContext, R.color.fall))
                    TextViewUtils.setCompoundDrawable(tvTransStatus, R.mipmap.ic_login_arrow_right)
                }
                "2" -> {
                    tvTransStatus.text = "已取消"
                    tvTransStatus.setTextColor(ContextCompat.getColor(mContext, R.color.fall))
                    TextViewUtils.setCompoundDrawable(tvTransStatus, R.mipmap.ic_login_arrow_right)
                }
                "3" -> {
                    tvTransStatus.text = "已充值"
                    tvTransStatus.setTextColor(ContextCompat.getColor(mContext, R.color.rise))
                    TextViewUtils.setCompoundDrawable(tvTransStatus, R.mipmap.ic_login_arrow_right)
                }
            }
        } else {
            helper.setText(R.id.tvTransCoin, "卖出" + item.symbol)
            helper.setText(R.id.tvTransTypeCount, "卖出数量")
            helper.setTextColor(R.id.tvTransCoin, ContextCompat.getColor(mContext, R.color.fall))
            when (item.payState) {
                "0" -> {
                    tvTransStatus.text = "待打款"
                    tvTransStatus.setTextColor(ContextCompat.getColor(mContext, R.color.fall))
                }
                "1" -> {
                    tvTransStatus.text = "待充值"
                    tvTransStatus.setTextColor(ContextCompat.getColor(mContext, R.color.fall))
                }
                "2" -> {
                    tvTransStatus.text = "已取消"
                    tvTransStatus.setTextColor(ContextCompat.getColor(mContext, R.color.fall))
                }
                "3" -> {
                    tvTransStatus.text = "已打款"
                    tvTransStatus.setTextColor(ContextCompat.getColor(mContext, R.color.rise))
                }
            }
            // Clears the compound drawable because rows are recycled, and a view last bound to a
            // buy row would otherwise keep its arrow.
            TextViewUtils.setCompoundDrawable(tvTransStatus, 0)
        }

        // addTime is parsed as a Long and divided by 1000 before formatting, so "12345000" is
        // passed as 12345. A non-numeric value throws NumberFormatException.
        helper.setText(R.id.tvTransDate, DateUtils.formatDateTimeSeconds(item.addTime.toLong()/1000))
        helper.setText(R.id.tvTransPrice, MoneyFormatter.formatSixDecimalsPlain(item.price.toDouble()))
        helper.setText(R.id.tvTransAmount, MoneyFormatter.formatSixDecimalsPlain(item.amounts.toDouble()))
        helper.setText(R.id.tvTotalMoney, MoneyFormatter.formatSixDecimalsPlain(item.total.toDouble()))
        helper.setText(R.id.tvOrderNo, "订单号：" + item.tradeNo)
    }
}
