/*
 * Binds each UserStorage record into an item_hold_ordersnew row. For every row, convert sets fonts
 * and registers the recall button and order-id area as child click targets. It then fills in the
 * time, direction with leverage, symbol, badge, amount, price, stop levels and deposit, formatting
 * numbers through MoneyFormatter by symbol. Two settings come from SharedPrefUtils: the
 * "usdtprecise" digit count and the "isnmpan" flag, which overrides the account label.
 */
package io.orange.exchange.mvp.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.UserStorage
import io.orange.exchange.utils.DateUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.setDinMedium

class HoldOrderAdapter(private var language: Int) : BaseQuickAdapter<UserStorage, BaseViewHolder>(R.layout.item_hold_ordersnew) {

    /**
     * Rows are recycled, so each branch below sets a view's text, color, background or visibility
     * in both outcomes, and a row never keeps state from the record it showed before.
     */
    override fun convert(helper: BaseViewHolder, item: UserStorage) {

        helper.getView<TextView>(R.id.tvContractType1).setDinMedium(mContext)
        helper.getView<TextView>(R.id.tvcreatetime).setDinMedium(mContext)
        helper.getView<TextView>(R.id.tvOrderId1).setDinMedium(mContext)
        helper.getView<TextView>(R.id.tvOpenContractAmountNum1).setDinMedium(mContext)
        helper.getView<TextView>(R.id.tvOpenContractPriceNum1).setDinMedium(mContext)
        helper.getView<TextView>(R.id.tvUnrealizedNum1).setDinMedium(mContext)
        helper.getView<TextView>(R.id.tvContractCashNum1).setDinMedium(mContext)
        helper.getView<TextView>(R.id.tvlimitloss).setDinMedium(mContext)
        // Taps on these two views reach the adapter's item child click listener rather than the
        // row click listener.
        helper.addOnClickListener(R.id.tvRecall)
        helper.addOnClickListener(R.id.rlOrderId1)

        // A createTime with no "-" or "/" is read as epoch milliseconds and divided by 1000 for a
        // seconds formatter; otherwise dashes become slashes. A null createTime shows as empty
        // text.
        if (item.createTime!=null&&!item.createTime!!.contains("-")&&!item.createTime!!.contains("/")){
            helper.setText(R.id.tvcreatetime, DateUtils.formatDateTimeSeconds(item.createTime!!.toLong() / 1000))

        }else{
            helper.setText(R.id.tvcreatetime, item.createTime?.replace("-", "/") ?: "")

        }
        // Only the exact string "RISE" counts as rise; any other value, null included, gets the
        // fall label, color and background. A leverage of 10 gives the label followed by "10X".
        if (item.cfdApplyType == "RISE") {
            helper.setText(R.id.tvBuyRiseOrDown1, mContext.getString(R.string.open_rise3) + item.leveraged.toString()+"X")
        } else {
            helper.setText(R.id.tvBuyRiseOrDown1, mContext.getString(R.string.open_fall3) + item.leveraged.toString()+"X")
        }

        helper.setTextColor(R.id.tvBuyRiseOrDown1,
                ContextCompat.getColor(mContext,
                        if (item.cfdApplyType == "RISE")
                            R.color.rise
                        else R.color.fall))

        if (item.cfdApplyType == "RISE") {
            helper.getView<TextView>(R.id.tvBuyRiseOrDown1).setBackgroundResource(R.drawable.shape_textgreen)
        }else{
            helper.getView<TextView>(R.id.tvBuyRiseOrDown1).setBackgroundResource(R.drawable.shape_textred)
        }

        helper.setText(R.id.tvContractType1, mContext.getString(R.string.forever_contract, item.symbol))

        // The badge image shown depends on the order number length
        if(item.orderNo.length>= 26  ){
            helper.setGone(R.id.iv_order_new_cn, false)
            helper.setGone(R.id.iv_order_new_cn_jp, false)
            helper.setGone(R.id.iv_order_new_en, true)
        }else if( item.orderNo.length in 20..25   ){
            helper.setGone(R.id.iv_order_new_cn, false)
            helper.setGone(R.id.iv_order_new_en, false)
            helper.setGone(R.id.iv_order_new_cn_jp, true)
        }else{
            helper.setGone(R.id.iv_order_new_cn, true)
            helper.setGone(R.id.iv_order_new_cn_jp, false)
            helper.setGone(R.id.iv_order_new_en, false)
        }

        helper.setText(
            R.id.tvOrderId1, item.orderNo)

        helper.setText(
            R.id.tvOpenContractAmountNum1,MoneyFormatter.formatAmountByCoin(item.amount.toDouble(),item.symbol))
        helper.setText(
            R.id.tvOpenContractPriceNum1,(MoneyFormatter.formatPriceByCoin(item.limitPrice,item.symbol)))

        // A null or non-positive stop-loss shows "--"; the take-profit below follows the same
        // rule.
        helper.setText(R.id.tvlimitloss ,if ( item.stopLose!=null&&item.stopLose!!.toDouble()>0){
            MoneyFormatter.formatPriceByCoin(item.stopLose?.toDouble()!!,item.symbol)
        } else{ "--"})

        helper.setText(R.id.tvContractCashNum1,if (item.stopProfit!=null&&item.stopProfit.toDouble() > 0) MoneyFormatter.formatPriceByCoin(item.stopProfit?.toDouble()!!,item.symbol)else "--")

        // The digit count comes from the "usdtprecise" preference and defaults to 6; a null
        // depositAmount is passed on as null.
        helper.setText(
                                R.id.tvUnrealizedNum1,
            MoneyFormatter.formatWithPrecision(
                item.depositAmount?.toDouble(),
                SharedPrefUtils.getInt(mContext,"usdtprecise",6)))
        // When "isnmpan" is set, the label is always account_all; otherwise accountType 1 shows
        // follow_account and any other value shows account_all.
        if (SharedPrefUtils.getBoolean("isnmpan")) {
            helper.setText(R.id.contratcnow1, mContext.getString(R.string.account_all))

        } else {
            if (item.accountType == 1) {
                helper.setText(R.id.contratcnow1, mContext.getString(R.string.follow_account))

            } else {
                helper.setText(R.id.contratcnow1, mContext.getString(R.string.account_all))

            }
        }

        // setVisible hides with INVISIBLE, so the recall button keeps its space; it shows only
        // while the status is exactly "COMMISSIONED".
        helper.setVisible(R.id.tvRecall, item.cfdLimitPriceOrderStatus == "COMMISSIONED")
    }
}
