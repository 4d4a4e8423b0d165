/*
 * Binds contract order records into one recycled row layout that has two sections: the llchicang
 * section for type 1 records and the llhis section for records whose type equals
 * ContractOrderType.STATUS_RECORD.value. convert sets the fonts and click targets first, then
 * fills only the section that matches the record's type. Both branches read shared preferences for
 * the USDT precision and the "ismnpan" flag on every bind. Records of any other type match neither
 * branch, so the recycled row keeps whatever the previous item left in it.
 */
package io.orange.exchange.mvp.adapter

import android.text.InputFilter
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.UserStorage
import io.orange.exchange.mvp.enums.ContractOrderType
import io.orange.exchange.utils.DateUtils
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.SharedPrefUtils

/**
 * language 0 shows the record's remark as given; any other value replaces it with a fixed English
 * label.
 */
class ContractRecordAdapter3(private var language: Int) : BaseQuickAdapter<UserStorage, BaseViewHolder>(R.layout.item_record_contract_new) {
    override fun convert(helper: BaseViewHolder, item: UserStorage) {
        // These child views are registered so that taps on them reach the adapter's item-child
        // click listener, not the whole-row click.
        helper.addOnClickListener(R.id.ivShare)
            .addOnClickListener(R.id.tvRecall).addOnClickListener(R.id.rlOrderId).addOnClickListener(R.id.rlOrderId1)
        // Holds the status label filled by the when block near the end of the type 1 branch.
        var tv5 = helper.getView<TextView>(R.id.tvlimitstatus)
        // Fonts are set on each bind for both sections, because a recycled row may have shown
        // either section before.
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvContractType), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvContractType1), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvOrderId), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvOrderId1), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvOpenContractAmountNum), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvOpenContractPriceNum), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvOpenContractInterestNum), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvUnrealizedNum), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvContractCashNum), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.shuoming), mContext)

        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvOpenContractAmountNum1), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvOpenContractPriceNum1), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvOpenContractInterestNum1), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvUnrealizedNum1), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvContractCashNum1), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvlimitloss), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.opentimess), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.opentimes), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.clostime), mContext)
        var type = item.type
        // Type 1 is the open-order view: it shows the limit price and the stop levels, and can
        // show the recall button.
        if (type == 1){
            var ivline: ImageView = helper.getView<ImageView>(R.id.ivline)
            // maxWidth comes from the tvOrderId view's width as it is when the row is bound.
            ivline.maxWidth = helper.getView<TextView>(R.id.tvOrderId).width
            helper.getView<LinearLayout>(R.id.llchicang).visibility =View.VISIBLE
            helper.getView<LinearLayout>(R.id.llhis).visibility =View.GONE
            helper.setText(R.id.tvBuyRiseOrDown1,if (item.cfdApplyType.equals("RISE")) {
                mContext.getString(R.string.open_rise1)+item.leveraged.toString()+"X"
            } else {
                mContext.getString(R.string.open_fall1)+item.leveraged.toString()+"X"
            })
            helper.setTextColor(
                R.id.tvBuyRiseOrDown1,
                ContextCompat.getColor(mContext, if (item.cfdApplyType.equals("RISE")) R.color.rise else R.color.fall)
            )
            if (item.cfdApplyType.equals("RISE")){
                helper.getView<TextView>(R.id.tvBuyRiseOrDown1).setBackgroundResource(R.drawable.shape_textgreen)
            }else{
                helper.getView<TextView>(R.id.tvBuyRiseOrDown1).setBackgroundResource(R.drawable.shape_textred)
            }

            helper.setText(R.id.tvContractType1, mContext.getString(R.string.forever_contract, item.symbol))
            // Pick the order-number row that fits the length of the order number
            if (item.orderNo.length>=26){
                helper.setGone(R.id.rlOrderId,false)
                helper.setGone(R.id.rlOrderId3,false)
                helper.setGone(R.id.rlOrderId4,true)
            }else if (item.orderNo.length>=20){
                helper.setGone(R.id.rlOrderId,false)
                helper.setGone(R.id.rlOrderId4,false)
                helper.setGone(R.id.rlOrderId3,true)
            }else{
                helper.setGone(R.id.rlOrderId,true)
                helper.setGone(R.id.rlOrderId3,false)
                helper.setGone(R.id.rlOrderId4,false)
            }
            helper.setText(R.id.tvOrderId1, item.orderNo)
            // createTime must be non-null here, because !! throws otherwise. A value containing
            // "-" or "/" is treated as a date string with "-" swapped for "/". Any other value is
            // parsed as a Long and passed to DateUtils.formatDateTime as it is, with no division.
            if (item.createTime!!.contains("-") || item.createTime!!.contains("/")) {
                helper.setText(R.id.opentimess, item.createTime!!.replace("-", "/"))

            } else {
                helper.setText(
                    R.id.opentimess,
                    DateUtils.formatDateTime(item.createTime!!.toLong())
                )
            }
            helper.setText(
                R.id.tvOpenContractAmountNum1,
                MoneyFormatter.instance.formatAmountByCoin(item.amount, item.symbol)
            )
            helper.setText(
                R.id.tvOpenContractPriceNum1,
                MoneyFormatter.instance.formatPriceByCoin(item.limitPrice, item.symbol)
            )
            // The interest slot in this section shows a fixed limit-price label, not a number.
            helper.setText(R.id.tvOpenContractInterestNum1, mContext.getString(R.string.limitsprices))
            helper.setText(R.id.tvlimitloss, if (item.stopLose!=null && item.stopLose!!.toDouble()>0) MoneyFormatter.instance.formatPriceByCoin(item.stopLose!!.toDouble(), item.symbol) else "--" )
            helper.setText(
                R.id.tvContractCashNum1,
                if (item.stopProfit!=null && item.stopProfit!!.toDouble()>0) MoneyFormatter.instance.formatPriceByCoin(item.stopProfit!!.toDouble(), item.symbol) else "--"
            )
            // The decimal count comes from the "usdtprecise" preference and defaults to 6 when it
            // is not set.
            helper.setText(R.id.tvUnrealizedNum1,MoneyFormatter.instance.formatWithPrecision(item.depositAmount?.toDouble(), SharedPrefUtils.getInt(mContext,"usdtprecise",6)))
            // When the "ismnpan" flag is true, the all-account label is used whatever the
            // accountType. Otherwise, accountType 1 selects the follow-account label.
            if (SharedPrefUtils.getBoolean("ismnpan")){
                helper.setText(R.id.contratcnow1, mContext.getString(R.string.account_all))
            }else{
                if (item.accountType == 1) {
                    helper.setText(R.id.contratcnow1, mContext.getString(R.string.follow_account))
                } else {
                    helper.setText(R.id.contratcnow1, mContext.getString(R.string.account_all))
                }
            }
            if (language == 0) {
                helper.setText(R.id.shuoming, item.remark)
            } else {
                // For non-zero language values, a remark that contains the fixed marker string
                // maps to "Manual unwind". Any other remark, including null, maps to "Auto
                // unwind".
                if (item.remark!=null){
                    if (item.remark!!.contains("手动")){
                        helper.setText(R.id.shuoming, "Manual unwind")
                    }else{
                        helper.setText(R.id.shuoming, "Auto unwind")
                    }
                }else{
                    helper.setText(R.id.shuoming, "Auto unwind")
                }
            }
            // Recall is offered only while the limit order is still COMMISSIONED.
            if (item.cfdLimitPriceOrderStatus == "COMMISSIONED") {
                helper.getView<TextView>(R.id.tvRecall).visibility = View.VISIBLE
            } else {
                helper.getView<TextView>(R.id.tvRecall).visibility = View.GONE
            }
            // Any status outside these three leaves tv5 untouched, so it keeps the text and color
            // of the previously bound item.
            when(item.cfdLimitPriceOrderStatus){
                "COMMISSIONED" ->{
                    tv5.setText(mContext.getString(R.string.entrusting))
                    tv5.setTextColor( ContextCompat.getColor(mContext, R.color.rise))
                }
                "COMPLETED" ->{
                    tv5.setText(mContext.getString(R.string.completed))
                    tv5.setTextColor( ContextCompat.getColor(mContext, R.color.bgGray))
                }
                "CANCELLED" ->{
                    tv5.setText(mContext.getString(R.string.recall))
                    tv5.setTextColor( ContextCompat.getColor(mContext, R.color.fall))
                }
            }



        }else if (type == ContractOrderType.STATUS_RECORD.value) {
            helper.getView<LinearLayout>(R.id.llchicang).visibility =View.GONE
            helper.getView<LinearLayout>(R.id.llhis).visibility =View.VISIBLE
            helper.setText(
                R.id.tvContractType,
                mContext.getString(R.string.forever_contract, item.symbol)
            )
            helper.setText(R.id.tvBuyRiseOrDown,if (item.cfdApplyType.equals("RISE")) {
                mContext.getString(R.string.open_rise1)+item.leveraged.toString()+"X"
            } else {
                mContext.getString(R.string.open_fall1)+item.leveraged.toString()+"X"
            })
            helper.setTextColor(
                R.id.tvBuyRiseOrDown,
                ContextCompat.getColor(mContext, if (item.cfdApplyType.equals("RISE")) R.color.rise else R.color.fall)
            )
            if (item.cfdApplyType.equals("RISE")){
                helper.getView<TextView>(R.id.tvBuyRiseOrDown).setBackgroundResource(R.drawable.shape_textgreen)
            }else{
                helper.getView<TextView>(R.id.tvBuyRiseOrDown).setBackgroundResource(R.drawable.shape_textred)
            }
            if (SharedPrefUtils.getBoolean("ismnpan")){
                helper.setText(R.id.contratcnow, mContext.getString(R.string.account_all))
            }else{
                if (item.accountType == 1) {
                    helper.setText(R.id.contratcnow, mContext.getString(R.string.follow_account))
                } else {
                    helper.setText(R.id.contratcnow, mContext.getString(R.string.account_all))
                }
            }
            if (language == 0) {
                helper.setText(R.id.shuoming, item.remark)
            } else {
                if (item.remark!=null){
                    if (item.remark!!.contains("手动")){
                        helper.setText(R.id.shuoming, "Manual unwind")
                    }else{
                        helper.setText(R.id.shuoming, "Auto unwind")
                    }
                }else{
                    helper.setText(R.id.shuoming, "Auto unwind")
                }
            }
            // Pick the order-number row that fits the length of the order number
            if (item.orderNo.length>=26){
                helper.setGone(R.id.rlOrderId1,false)
                helper.setGone(R.id.rlOrderId2,false)
                helper.setGone(R.id.rlOrderId5,true)
            }else if (item.orderNo.length>=20){
                helper.setGone(R.id.rlOrderId1,false)
                helper.setGone(R.id.rlOrderId5,false)
                helper.setGone(R.id.rlOrderId2,true)
            }else{
                helper.setGone(R.id.rlOrderId1,true)
                helper.setGone(R.id.rlOrderId2,false)
                helper.setGone(R.id.rlOrderId5,false)
            }
            // The LengthFilter that follows caps the view's text at twice this order number's
            // length.
            helper.setText(R.id.tvOrderId, item.orderNo)
            helper.getView<TextView>(R.id.tvOrderId).filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(
                    item.orderNo!!.length * 2
                )
            )
            // Amount is shown through toString, with no coin-based formatting, unlike the
            // open-order section.
            helper.setText(R.id.tvOpenContractAmountNum, item.amount.toString())
            helper.setText(
                R.id.tvOpenContractPriceNum,
                MoneyFormatter.instance.formatPriceByCoin(item.positionPrice?.toDouble(), item.symbol)
            )
            helper.setText(
                R.id.tvOpenContractInterestNum,
                MoneyFormatter.instance.formatPriceByCoin(item.unwindPrice?.toDouble(), item.symbol)
            )
            helper.setText(R.id.tvContractCashNum,MoneyFormatter.instance.formatWithPrecision(item.fee?.toDouble(), SharedPrefUtils.getInt(mContext,"usdtprecise",6)))

            // A createTime with no "-" is read as epoch milliseconds, divided by 1000 for the
            // seconds-based formatter, and its "-" separators are turned into "/".
            if (item.createTime != null && !item.createTime!!.contains("-")) {
                helper.setText(R.id.clostime, DateUtils.formatDateTimeSeconds(item.createTime!!.toLong()/1000).replace("-","/"))

            } else {
                // Also reached when createTime is null, which leaves the text empty.
                helper.setText(R.id.clostime, item.createTime?.replace("-","/"))
            }
            // orderTime follows the same rule: no "-" means a millisecond timestamp; otherwise the
            // string is only re-separated with "/".
            if (item.orderTime != null) {
                if (!item.orderTime!!.contains("-")) {
                    helper.setText(R.id.opentimes, DateUtils.formatDateTimeSeconds(item.orderTime!!.toLong()/1000).replace("-","/"))
                } else {
                    helper.setText(R.id.opentimes, item.orderTime!!.replace("-","/"))
                }
            }else{
                // Reached only when orderTime is null, which leaves the text empty.
                helper.setText(R.id.opentimes, item.orderTime?.replace("-","/"))
            }
            // profitAndLoss is a signed numeric string, and only non-negative values get an
            // explicit "+" prefix.
            if (item.profitAndLoss!=null){
                var per = MoneyFormatter.instance.formatFourDecimalsTruncated(
                    (item.profitAndLoss!!.toDouble() * 100 / item.amount)
                )
                val symbol = if (item.profitAndLoss!!.contains("-")) "" else "+"
                // The percentage is the absolute P&L over the margin, where margin is
                // positionPrice × amount / leveraged. For example, P&L "-12.5" with price 100,
                // amount 2 and leverage 10 gives margin 20 and 12.5 × 100 / 20 = 62.5, shown as
                // "(62.5%)". positionPrice must be non-null here, or !! throws.
                var perPoer = (item.profitAndLoss!!.replace("+","").replace("-","").toDouble() * 100) / ((item.positionPrice!!.toDouble()*item.amount)/item.leveraged)
                helper.setText(
                    R.id.tvUnrealizedNum,
                    symbol +MoneyFormatter.instance.formatWithPrecision(item.profitAndLoss!!.toDouble(), SharedPrefUtils.getInt(mContext,"usdtprecise",6)) +" ("+ MoneyFormatter.instance.formatFourDecimalsTruncated(perPoer)+"%)"
                )
                helper.setTextColor(R.id.tvUnrealizedNum,ContextCompat.getColor(mContext, if (item.profitAndLoss!!.contains("-")) R.color.fall else R.color.rise))
            }else{
                helper.setText(R.id.tvUnrealizedNum,"0.0")
                helper.setTextColor(R.id.tvUnrealizedNum,ContextCompat.getColor(mContext, R.color.rise))
            }
            // The final text color is set here: fall when profitAndLoss contains "-", and rise
            // otherwise, including when it is null.
            helper.setTextColor(R.id.tvUnrealizedNum,ContextCompat.getColor(mContext, if (item.profitAndLoss?.contains("-") == true) R.color.fall else R.color.rise))
        }
    }
}
