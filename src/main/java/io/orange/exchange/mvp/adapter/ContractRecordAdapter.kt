/*
 * Fills one row of a contract-order list per UserStorage, using the item_record_contract layout.
 * convert picks one of three branches by item.type: open position, pending limit order or closed
 * record. All three branches write to the same set of view ids but give them different labels and
 * values, so a view such as tvOpenContractAmount shows "quantity" in one branch and "close price"
 * in another. Rows are recycled, so each branch has to set the text and visibility of every view
 * it relies on. The constructor's language value only affects how close remarks are shown in the
 * record branch.
 */
package io.orange.exchange.mvp.adapter

import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import io.orange.exchange.R
import io.orange.exchange.app.MyApplication
import io.orange.exchange.mvp.entity.response.UserStorage
import io.orange.exchange.mvp.enums.ContractOrderType
import io.orange.exchange.utils.DateUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences

/**
 * language 0 shows the close remark text as it is; any other value replaces it with one of two
 * fixed English phrases.
 */
class ContractRecordAdapter(private val language: Int) : BaseQuickAdapter<UserStorage, BaseViewHolder>(R.layout.item_record_contract) {
    override fun convert(helper: BaseViewHolder, item: UserStorage) {
        // The background colour is set on every bind, before the type check, so it applies to all
        // rows, including types that match no branch.
        val rootcardview = helper.getView<CardView>(R.id.rootcardview)
        rootcardview.setBackgroundColor(mContext.resources.getColor(R.color.gray23))
        // Taps on these four child views go to the adapter's item-child click listener along with
        // the row position. A tap can only reach it while the branch below leaves that view
        // visible.
        helper.addOnClickListener(R.id.tvCloseContract)
                .addOnClickListener(R.id.tvCloseModify)
                .addOnClickListener(R.id.ivShare)
                .addOnClickListener(R.id.tvRecall)
        val tvContractStatus = helper.getView<TextView>(R.id.tvContractStatus)
        // There is no else branch, so an unknown type keeps whatever texts and visibility the
        // recycled holder already had.
        when (item.type) {
            // In BaseViewHolder, setGone(id, true) shows a view and setGone(id, false) collapses
            // it to GONE. setVisible(id, false) makes a view INVISIBLE, so it still takes up its
            // space.
            ContractOrderType.TYPE_STORAGE.code -> { //持仓
                helper.setText(R.id.tvBuyRiseOrDown, if ("RISE" == item.cfdApplyType) mContext.getString(R.string.open_rise) else mContext.getString(R.string.open_fall))
                helper.setTextColor(R.id.tvBuyRiseOrDown, ContextCompat.getColor(mContext, if ("RISE" == item.cfdApplyType) R.color.rise else R.color.fall))
                helper.setText(R.id.tvContractType, mContext.getString(R.string.forever_contract, item.symbol))
                helper.setText(R.id.tvMultiple, "${item.leveraged}X")
                // In this branch the recall button is hidden but keeps its space, while the close,
                // modify and share controls are shown.
                helper.setVisible(R.id.tvRecall, false)
                helper.setGone(R.id.llShare, true)
                helper.setGone(R.id.tvCloseContract, true)
                helper.setGone(R.id.tvCloseModify, true)
                helper.setGone(R.id.ivShare, true)
                helper.setText(R.id.tvOpenContractPrice, mContext.getString(R.string.open_price)) //开仓价格
                helper.setText(R.id.tvOpenContractAmount, mContext.getString(R.string.quantity)) //合约数量
                helper.setText(R.id.tvContractCash, mContext.getString(R.string.cash_deposit))
                helper.setGone(R.id.tvContractCash, true)
                helper.setText(R.id.tvContractFee, mContext.getString(R.string.storage_fee))
                // The price is printed as it is, with no per-coin precision; the record branch
                // formats it through MoneyFormatter instead.
                helper.setText(R.id.tvOpenContractPriceNum, "${item.positionPrice}") //开仓价格
                helper.setText(R.id.tvOpenContractAmountNum, MoneyFormatter.formatAmountByCoin(item.amount, item.symbol)) //合约数量
                helper.setGone(R.id.tvContractCashNum, true)
                helper.setText(R.id.tvContractFeeNum, "${item.interest}")
                helper.setText(R.id.tvOpenContractInterest, mContext.getString(R.string.unrealizable_profit))
                // The labels and values are paired as follows: tvUnrealized (stop-loss label) goes
                // with tvUnrealizedNum (stopLose), and tvStopDamage (stop-profit label) goes with
                // tvStopDamageNum (stopProfit).
                helper.setText(R.id.tvUnrealized, mContext.getString(R.string.stop_loss))
                helper.setGone(R.id.tvUnrealized, true)
                helper.setGone(R.id.tvStopDamage, true)
                helper.setGone(R.id.tvStopProfit, true)
                helper.setText(R.id.tvStopDamage, mContext.getString(R.string.stop_profit))
                helper.setGone(R.id.tvOpenContractInterest, true)
                helper.setGone(R.id.tvUnrealizedNum, true)
                helper.setGone(R.id.tvStopDamageNum, true)
                helper.setGone(R.id.tvStopProfitNum, true)
                // The sign is taken from the text: "-12.5" stays as it is and "12.5" becomes
                // "+12.5". A null profitAndLoss is treated as rise here, as in the colour line
                // below.
                helper.setText(R.id.tvOpenContractInterestNum, "${if (item.profitAndLoss?.contains("-") == true) "" else "+"}${item.profitAndLoss}") //未实现收益
                helper.setTextColor(R.id.tvOpenContractInterestNum, ContextCompat.getColor(mContext, if (item.profitAndLoss?.contains("-") == true) R.color.fall else R.color.rise))
                // A stop value is formatted only when it is present and greater than zero. Null, 0
                // or a negative value shows "--".
                helper.setText(R.id.tvUnrealizedNum, if (item.stopLose != null && item.stopLose!!.toDouble() > 0) MoneyFormatter.formatPriceByCoin(item.stopLose!!.toDouble(), item.symbol) else "--")
                helper.setTextColor(R.id.tvUnrealizedNum, ContextCompat.getColor(mContext, R.color.gray13))
                helper.setTextColor(R.id.tvStopDamageNum, ContextCompat.getColor(mContext, R.color.gray13))
                helper.setText(R.id.tvStopDamageNum, if (item.stopProfit != null && item.stopProfit!!.toDouble() > 0) MoneyFormatter.formatPriceByCoin(item.stopProfit!!.toDouble(), item.symbol) else "--")
                // A createTime containing "-" is treated as ready-made date text and shown as it
                // is. Otherwise it is read as milliseconds and divided by 1000, so "1600000000123"
                // becomes 1600000000 seconds. Text with no "-" that is not a number throws
                // NumberFormatException from toLong.
                if (item.createTime != null && !item.createTime!!.contains("-")) {
                    helper.setText(R.id.tvDate, DateUtils.formatDateTimeSeconds(item.createTime!!.toLong() / 1000))
                } else {
                    helper.setText(R.id.tvDate, item.createTime)
                }
                helper.setText(R.id.tvContractBuyType, if ("RISE" == item.cfdApplyType) mContext.getString(R.string.limit_see_rise) else mContext.getString(R.string.limit_see_fall))
                helper.setGone(R.id.tvContractBuyType, false)
                tvContractStatus.visibility = View.VISIBLE
                // Only accountType 1 shows the margin ratio, built as risk plus "%", so "35.2"
                // becomes "35.2%".
                if (item.accountType == 1) {
                    helper.setText(R.id.tvStopProfit, mContext.getString(R.string.cash_deposit_rate)) //保证金比例
                    helper.setText(R.id.tvStopProfitNum, item.risk + "%")
                    helper.setTextColor(R.id.tvStopProfitNum, ContextCompat.getColor(mContext, R.color.chart_red))
                } else {
                    // Both texts are cleared so that a recycled row does not keep a margin ratio
                    // from an earlier binding.
                    helper.setText(R.id.tvStopProfit, "")
                    helper.setText(R.id.tvStopProfitNum, "")
                }
                // For positions, the status line shows the order number in a neutral colour
                // instead of a status.
                tvContractStatus.text = mContext.getString(R.string.order_no, item.orderNo)
                tvContractStatus.setTextColor(ContextCompat.getColor(mContext, R.color.gray13))
            }
            // Pending limit-order branch: the price slot shows limitPrice, the deposit goes in the
            // fee slot, and the stop-loss value moves into the interest slot.
            ContractOrderType.STATUS_HANG_ORDER.code -> { //委托
                helper.setText(R.id.tvBuyRiseOrDown, if ("RISE" == item.cfdApplyType) mContext.getString(R.string.open_rise) else mContext.getString(R.string.open_fall))
                helper.setTextColor(R.id.tvBuyRiseOrDown, ContextCompat.getColor(mContext, if ("RISE" == item.cfdApplyType) R.color.rise else R.color.fall))
                helper.setText(R.id.tvContractType, mContext.getString(R.string.forever_contract, item.symbol))
                helper.setText(R.id.tvMultiple, "${item.leveraged}X")
                // The recall button is shown only while the order is COMMISSIONED, the same case
                // that the status text below reports as entrusting. Otherwise it is INVISIBLE and
                // keeps its space.
                helper.setVisible(R.id.tvRecall, item.cfdLimitPriceOrderStatus == "COMMISSIONED")
                helper.setGone(R.id.llShare, false)
                helper.setText(R.id.tvOpenContractPrice, mContext.getString(R.string.entrust_price))
                helper.setText(R.id.tvOpenContractAmount,  mContext.getString(R.string.quantity)) //合约数量
                helper.setGone(R.id.tvContractCash, false)
                helper.setText(R.id.tvContractFee, mContext.getString(R.string.cash_deposit))
                helper.setGone(R.id.tvContractFee, true)
                helper.setText(R.id.tvOpenContractPriceNum, MoneyFormatter.formatPriceByCoin(item.limitPrice, item.symbol))
                helper.setText(R.id.tvOpenContractAmountNum, MoneyFormatter.formatAmountByCoin(item.amount, item.symbol)) //合约数量
                helper.setGone(R.id.tvContractCashNum, false)
                // The deposit uses the precision stored under "usdtprecise", or 6 decimals if
                // nothing is stored. The record branch uses the same setting for profit.
                helper.setText(R.id.tvContractFeeNum, MoneyFormatter.formatWithPrecision(item.depositAmount?.toDouble(), SharedPrefUtils.getInt(mContext, "usdtprecise", 6)))
                helper.setGone(R.id.tvContractFeeNum, true)
                // The interest label is reused for stop loss, and tvUnrealized is collapsed so
                // stop loss is not shown twice.
                helper.setText(R.id.tvOpenContractInterest, mContext.getString(R.string.stop_loss))
                helper.setGone(R.id.tvUnrealized, false)
                helper.setGone(R.id.tvStopDamage, true)
                helper.setText(R.id.tvStopDamage, mContext.getString(R.string.stop_profit))
                helper.setGone(R.id.tvStopProfit, true)
                helper.setText(R.id.tvStopProfit, "")
                helper.setText(R.id.tvOpenContractInterestNum, if (item.stopLose != null && item.stopLose!!.toDouble() > 0) MoneyFormatter.formatPriceByCoin(item.stopLose!!.toDouble(), item.symbol) else "--")
                helper.setVisible(R.id.tvOpenContractInterestNum, true)
                helper.setGone(R.id.tvUnrealizedNum, false)
                helper.setText(R.id.tvStopDamageNum, if (item.stopProfit != null && item.stopProfit!!.toDouble() > 0) MoneyFormatter.formatPriceByCoin(item.stopProfit!!.toDouble(), item.symbol) else "--")
                // Only the stop-profit value follows the night setting; the other texts use fixed
                // colours.
                if (UserSharedPreferences.getInstance().isNightVersion) {
                    helper.setTextColor(R.id.tvStopDamageNum, ContextCompat.getColor(mContext, R.color.white_3b_night))
                } else {
                    helper.setTextColor(R.id.tvStopDamageNum, ContextCompat.getColor(mContext, R.color.white_3b))
                }
                helper.setText(R.id.tvStopProfitNum, "")
                if (item.createTime != null && !item.createTime!!.contains("-")) {
                    helper.setText(R.id.tvDate, DateUtils.formatDateTimeSeconds(item.createTime!!.toLong() / 1000))
                } else {
                    helper.setText(R.id.tvDate, item.createTime)
                }
                // The close-date line is collapsed because this branch shows its date in tvDate.
                helper.setGone(R.id.tvDateUnwind, false)
                helper.setGone(R.id.tvContractBuyType, true)
                helper.setText(R.id.tvContractBuyType, if ("RISE" == item.cfdApplyType) mContext.getString(R.string.limit_see_rise) else mContext.getString(R.string.limit_see_fall))
                helper.setTextColor(R.id.tvContractBuyType, ContextCompat.getColor(mContext, if ("RISE" == item.cfdApplyType) R.color.rise else R.color.fall))
                tvContractStatus.visibility = View.VISIBLE
                // The size is set again to 14 because the record branch shrinks this same view to
                // 10, and holders are reused across types.
                tvContractStatus.textSize = 14f
                // Only these three statuses update the status text. Any other value keeps the text
                // and colour from the previous binding.
                when (item.cfdLimitPriceOrderStatus) {
                    "COMMISSIONED" -> {//已委托
                        tvContractStatus.text = mContext.getString(R.string.entrusting)
                        tvContractStatus.setTextColor(ContextCompat.getColor(mContext, R.color.rise))
                    }
                    "CANCELLED" -> {//已撤单
                        tvContractStatus.text = mContext.getString(R.string.recall)
                        tvContractStatus.setTextColor(ContextCompat.getColor(mContext, R.color.fall))
                    }
                    "COMPLETED" -> {//已完成
                        tvContractStatus.text = mContext.getString(R.string.completed)
                        tvContractStatus.setTextColor(ContextCompat.getColor(mContext, R.color.bgGray))
                    }
                }
            }
            // Closed-record branch. The slots are relabelled as follows: price → open price,
            // amount → close price, fee → close quantity, interest → realised profit, and
            // stop-profit → close type.
            ContractOrderType.STATUS_RECORD.code -> { //记录
                helper.setText(R.id.tvBuyRiseOrDown,  if ("RISE" == item.cfdApplyType) mContext.getString(R.string.open_rise) else mContext.getString(R.string.open_fall))
                helper.setTextColor(R.id.tvBuyRiseOrDown, ContextCompat.getColor(mContext,  if ("RISE" == item.cfdApplyType) R.color.rise else R.color.fall))
                helper.setText(R.id.tvContractType, mContext.getString(R.string.forever_contract, item.symbol))
                helper.setText(R.id.tvMultiple, "${item.leveraged}X")
                helper.setVisible(R.id.tvRecall, false)
                helper.setGone(R.id.llShare, true)
                helper.setGone(R.id.tvCloseContract, false)
                helper.setGone(R.id.tvCloseModify, false)
                helper.setGone(R.id.ivShare, true)
                helper.setText(R.id.tvOpenContractPrice, mContext.getString(R.string.open_price)) //开仓价格
                helper.setText(R.id.tvOpenContractAmount,  mContext.getString(R.string.unwind_price))
                helper.setGone(R.id.tvContractCash, false)
                helper.setText(R.id.tvContractFee,  mContext.getString(R.string.unwind_quantity))
                helper.setGone(R.id.tvContractFee, true)
                // Here the open price and close price go through formatPriceByCoin, while amount
                // goes through formatAmountByCoin. This keeps the per-coin precision for each kind
                // of value.
                helper.setText(R.id.tvOpenContractPriceNum, MoneyFormatter.formatPriceByCoin(item.positionPrice?.toDouble(), item.symbol)) //开仓价格
                helper.setText(R.id.tvOpenContractAmountNum, MoneyFormatter.formatPriceByCoin(item.unwindPrice?.toDouble(), item.symbol))
                helper.setGone(R.id.tvContractCashNum, false)
                helper.setText(R.id.tvContractFeeNum, MoneyFormatter.formatAmountByCoin(item.amount, item.symbol))
                helper.setGone(R.id.tvContractFeeNum, true)
                helper.setText(R.id.tvOpenContractInterest,  mContext.getString(R.string.unwind_profit))
                helper.setGone(R.id.tvUnrealized, false)
                helper.setGone(R.id.tvStopDamage, true)
                helper.setGone(R.id.tvStopProfit, true)
                helper.setText(R.id.tvStopDamage, mContext.getString(R.string.spec))
                helper.setGone(R.id.tvStopProfit, true)
                helper.setGone(R.id.tvUnrealizedNum, false)
                // A null profit shows "0.00" and, because null?.contains is not true, it is
                // coloured as a rise. A value like "-3.2" is formatted with the stored precision
                // and coloured as a fall.
                if (item.profitAndLoss == null) {
                    helper.setText(R.id.tvOpenContractInterestNum, "0.00") //实现收益
                } else {
                    helper.setText(R.id.tvOpenContractInterestNum, MoneyFormatter.formatWithPrecision(item.profitAndLoss!!.toDouble(), SharedPrefUtils.getInt(mContext, "usdtprecise", 6))) //实现收益
                }
                helper.setTextColor(R.id.tvOpenContractInterestNum, ContextCompat.getColor(mContext, if (item.profitAndLoss?.contains("-") == true) R.color.fall else R.color.rise))
                // For language 0 the raw remark is shown. Otherwise a remark containing the
                // Chinese marker for manual becomes "Manual unwind", and anything else, including
                // a null remark, becomes "Auto unwind".
                if (language.equals(0) ) {
                    helper.setText(R.id.tvStopDamageNum, item.remark)
                }else {
                    if (item.remark != null && item.remark!!.contains("手动")) {
                        helper.setText(R.id.tvStopDamageNum, "Manual unwind")
                    } else {
                        helper.setText(R.id.tvStopDamageNum, "Auto unwind")
                    }
                }
                val tvDate = helper.getView<TextView>(R.id.tvDate)
                val tvContractBuyType = helper.getView<TextView>(R.id.tvContractBuyType)
                tvContractBuyType.textSize = 10f
                // The label comes from MyApplication.changeLanguage() resources instead of
                // mContext, so the prefix follows whatever language that call returns. orderTime
                // is appended raw and is not converted from milliseconds like createTime in the
                // other branches.
                helper.setText(R.id.tvDate, MyApplication.changeLanguage().resources.getString(R.string.open_time) + item.orderTime)
                tvDate.textSize = 10f
                // In this branch the order number moves to tvDateUnwind, because the status line
                // is used for the close time.
                helper.setText(R.id.tvDateUnwind, mContext.getString(R.string.order_no, item.orderNo))
                helper.setTextColor(R.id.tvDateUnwind, ContextCompat.getColor(mContext, R.color.gray10))
                helper.setVisible(R.id.tvDateUnwind, true)
                helper.setGone(R.id.tvContractBuyType, false)
                helper.setTextColor(R.id.tvContractBuyType, ContextCompat.getColor(mContext, if ("RISE" == item.cfdApplyType) R.color.rise else R.color.fall))
                tvContractStatus.textSize = 10f
                tvContractStatus.visibility = View.VISIBLE
                // In this branch createTime is appended as it is after a full-width colon, with no
                // check for milliseconds.
                tvContractStatus.text = MyApplication.changeLanguage().resources.getString(R.string.unwind_date1) + "：" + item.createTime
                tvContractStatus.setTextColor(ContextCompat.getColor(mContext, R.color.gray10))
            }
        }
    }
}
