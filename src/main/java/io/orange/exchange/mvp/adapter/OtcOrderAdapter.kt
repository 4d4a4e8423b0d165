/*
 * Fills one item_otc_order row per OTC order with its creation time, quantity, unit price, order
 * number, total price, a price caption naming the legal currency and a coloured status label. Taps
 * on the row root go to the adapter's child-click listener. The status codes "1" to "5" choose the
 * label text and colour.
 */
package io.orange.exchange.mvp.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.boxex.exchange.mvp.entity.response.OtcQuickOrderDetail as OtcOrder
import io.orange.exchange.R
import io.orange.exchange.utils.MoneyFormatter

class OtcOrderAdapter : BaseQuickAdapter<OtcOrder, BaseViewHolder>(R.layout.item_otc_order) {

    override fun convert(helper: BaseViewHolder, item: OtcOrder) {
        // The root is registered as a child view, so a tap anywhere on the row reaches
        // setOnItemChildClickListener together with the position.
        helper.addOnClickListener(R.id.item_root)
        // createTime is forced non-null, so an order without it throws here; the millisecond value
        // is formatted with the utility's default pattern.
        helper.setText(R.id.orderTime,TimeUtils.millis2String(item.createTime!!))
        // Quantity shows six decimals, while unit price and total price use the four-decimal
        // truncating formatter.
        helper.setText(R.id.orderNumer,MoneyFormatter.formatSixDecimalsPlain(item.quantity))
        helper.setText(R.id.orderAmount,MoneyFormatter.formatFourDecimalsTruncated(item.unitPrice))
        helper.setText(R.id.tvOrderNum,item.orderNum)
        helper.setText(R.id.rmb1,MoneyFormatter.formatFourDecimalsTruncated(item.totalPrice))
        val tvOrderUnPay = helper.getView<TextView>(R.id.tvOrderUnPay)
        val tvOperation = helper.getView<TextView>(R.id.tvOperation)
        val tvUnit = helper.getView<TextView>(R.id.tvUnit)
        val mTokenName=item.symbol
        val mTokenUnit=item.legalCurrency
        // The caption is followed by the currency in parentheses; for example, a legal currency of
        // CNY gives the caption and then "(CNY)".
        tvUnit.setText(
            mContext.getString(R.string.newsingle_price) + "(" + mTokenUnit + ")"
        )
        // Every order gets the buy caption followed by the token symbol.
        tvOperation.setText(mContext.getString(R.string.otc_buy) + mTokenName)
        // Codes 1, 4 and 5 use the fall colour and codes 2 and 3 use green2; any other code leaves
        // the label as the recycled holder last had it.
        when (item.status) {
            "1" -> {
                //待付款
                tvOrderUnPay.text = mContext.getString(R.string.unpayed)
                tvOrderUnPay.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.fall
                    )
                )
            }

            "2" -> {
                //已付款待确认
                tvOrderUnPay.text = mContext.getString(R.string.payed_watingrelease)
                tvOrderUnPay.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.green2
                    )
                )
            }

            "3" -> {
                tvOrderUnPay.text = mContext.getString(R.string.completed)
                tvOrderUnPay.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.green2
                    )
                )
            }

            "4" -> {
                tvOrderUnPay.text = mContext.getString(R.string.canceled)
                tvOrderUnPay.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.fall
                    )
                )
            }

            "5" -> {
                tvOrderUnPay.text = mContext.getString(R.string.has_appealed)
                tvOrderUnPay.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.fall
                    )
                )
            }
        }
    }

}
