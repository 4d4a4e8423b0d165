/*
 * Binds one PositionDetailRespVO into an item_follow_genius_new row for a list of lead-trading
 * positions. convert branches twice. A positionType of 1 gets rise styling and any other value
 * gets fall styling. An isClosePosition of 1 gets the closed layout, with close price, close time,
 * teacher name and rebate; any other value gets the open layout, with unrealized profit, margin
 * ratio and a close button. Both layouts read the night-mode flag and the usdtprecise precision
 * (default 6) from shared preferences, and taps on the close, share and order-id areas reach the
 * owner through the adapter's child-click listener.
 */
package io.orange.exchange.mvp.adapter

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.PositionDetailRespVO
import io.orange.exchange.utils.DateUtils
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.TextViewUtils
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 带单适配器
 */
class FollowGeniusAdapter : BaseQuickAdapter<PositionDetailRespVO, BaseViewHolder>(R.layout.item_follow_genius_new) {
    /**
     * Runs on every row bind, and row holders are reused, so any view state that one branch sets
     * must also be set by the other branch, or a previous row's value stays on screen. Several
     * fields are unwrapped with !!, so a null contractName, teacherName or orderNo, or a null
     * currencyPrice on an open position, throws here.
     */
    override fun convert(helper: BaseViewHolder, item: PositionDetailRespVO) {

        // The registered ids are not handled here; BaseQuickAdapter passes their clicks to its
        // OnItemChildClickListener with this row's position.
        helper.addOnClickListener(R.id.llClosePosition).addOnClickListener(R.id.ivShare).addOnClickListener(R.id.rlOrderId1)
        // The DIN medium font is applied on every bind to each numeric field below.
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvOpenPrice), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvClosePriceNum), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvYield), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvNumberOfContracts), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvDeposit), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvInterest), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvExchange), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvfollowtier), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.unwindtime), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvTime), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvOrderID), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvUnrealized), mContext)

        // 带单利润率
        val tvEarningRate = helper.getView<TextView>(R.id.tvYield)
        // pnlRatio is passed unchanged, and TextViewUtils.setRatioText does all of its formatting.
        TextViewUtils.setRatioText(mContext, tvEarningRate, item.pnlRatio)
        //合约类型
        if (item.positionType == 1) {
            // A positionType of 1 gets the rise color and the shape_textgreen_new badge. Every
            // other value, including unexpected ones, gets the fall color and the
            // shape_textred_new badge, and night mode uses the _night drawables.
            if (UserSharedPreferences.getInstance().isNightVersion()) {
                helper.setBackgroundRes(R.id.tvContractMultiple, R.drawable.shape_textgreen_new_night)
            } else {
                helper.setBackgroundRes(R.id.tvContractMultiple, R.drawable.shape_textgreen_new)
            }

            // The badge text is the label, then the leverage, then X, so a leverage of 20 shows
            // the open_rise1 text followed by 20X.
            helper.setText(R.id.tvContractMultiple, mContext.getString(R.string.open_rise1) + item.leverage + "X")
            helper.setTextColor(R.id.tvContractMultiple, ContextCompat.getColor(mContext, R.color.rise))
            helper.setText(R.id.tvContractType, mContext.getString(R.string.forever_coin, item.contractName))
        } else {
            if (UserSharedPreferences.getInstance().isNightVersion()) {
                helper.setBackgroundRes(R.id.tvContractMultiple, R.drawable.shape_textred_new_night)
            } else {
                helper.setBackgroundRes(R.id.tvContractMultiple, R.drawable.shape_textred_new)
            }

            helper.setText(R.id.tvContractMultiple, mContext.getString(R.string.open_fall) + item.leverage + "X")
            helper.setTextColor(R.id.tvContractMultiple, ContextCompat.getColor(mContext, R.color.fall))
            helper.setText(R.id.tvContractType, mContext.getString(R.string.forever_coin, item.contractName))

        }
        /* 开仓价格数字*/
        if (item.costPriceStr != null && item.costPriceStr.isNotEmpty()) {
            helper.setText(R.id.tvOpenPrice, MoneyFormatter.formatPriceByCoin(item.costPriceStr.toDouble(), item.contractName!!))
        } else {
            // Falls back to the numeric costPrice when costPriceStr is null or empty.
            helper.setText(R.id.tvOpenPrice, MoneyFormatter.formatPriceByCoin(item.costPrice, item.contractName!!))
        }
        // 持仓中单子显示平仓
        helper.setGone(R.id.llClosePosition, item.isClosePosition != 1)
        /* 可实现盈亏 */
        if (item.isClosePosition != 1) {
            // Open position: the label reads follow_teacher, and tvUnrealized shows prePrice; a
            // null prePrice is passed to the formatter as null.
            helper.setText(R.id.tv_followteacher, mContext.getString(R.string.follow_teacher)) //跟随大神
            helper.setVisible(R.id.tv_followteacher, true)
            helper.setText(R.id.tv_preprice, mContext.getString(R.string.unrealizable_profit)) //可实现盈亏
            helper.setText(R.id.tvUnrealized, MoneyFormatter.formatAmountByCoin(item.prePrice?.toDouble(), item.contractName))
            // A plus sign is prefixed when pnl >= 0, so a pnl of 0 also gets a '+', while negative
            // values rely on the formatter for their minus sign. The number of digits comes from
            // the usdtprecise preference, or 6 if it is unset.
            helper.setText(R.id.tvInterest, (if (item.pnl >= 0) "+" else "") + MoneyFormatter.formatWithPrecision(item.pnl, SharedPrefUtils.getInt(mContext, "usdtprecise", 6)))
            // Zero counts as a gain and takes the rise color.
            if (item.pnl >= 0) {
                helper.setTextColor(R.id.tvInterest, ContextCompat.getColor(mContext, R.color.rise))
            } else {
                helper.setTextColor(R.id.tvInterest, ContextCompat.getColor(mContext, R.color.fall))
            }
        } else {
            // Closed position: the pnl uses the same sign and color rule as the open case but is
            // labelled as realized, and tvUnrealized is reused to show the teacher rebate.
            helper.setVisible(R.id.tv_followteacher, true)
            helper.setText(R.id.tv_followteacher, mContext.getString(R.string.unwind_date1)) //时间
            helper.setText(R.id.tv_preprice, mContext.getString(R.string.had_realizable_pnl))
            helper.setText(R.id.tvInterest, (if (item.pnl >= 0) "+" else "") + MoneyFormatter.formatWithPrecision(item.pnl, SharedPrefUtils.getInt(mContext, "usdtprecise", 6)))
            if (item.pnl >= 0) {
                helper.setTextColor(R.id.tvInterest, ContextCompat.getColor(mContext, R.color.rise))
            } else {
                helper.setTextColor(R.id.tvInterest, ContextCompat.getColor(mContext, R.color.fall))
            }
            //老师对单返佣
            val teacherRebate = item.teacherRebate
            if (teacherRebate != null && teacherRebate.isNotEmpty()) {
                helper.setText(R.id.tvUnrealized, MoneyFormatter.formatSixDecimalsTruncated(teacherRebate.toDouble()))
            } else {
                helper.setText(R.id.tvUnrealized, "--")
            }
        }
        /* 仓位状态 */
        helper.setText(R.id.tv1, if (item.isClosePosition == 1) mContext.getString(R.string.teacher_share) else mContext.getString(R.string.forceunwindprice))
        // 有无平仓单子：1-已平仓
        if (item.isClosePosition != 1) {
            // Open layout: the close time is hidden and the teacher row is shown. The latest price
            // is still written to tvClosePriceNum before both it and tvGeniusPrice are made
            // invisible.
            helper.setVisible(R.id.unwindtime, false)
            helper.setVisible(R.id.tvfollowtier, true)
            helper.setText(R.id.tvGeniusPrice, mContext.getString(R.string.cur_price)) //最新价
            //最新价
            val currencyPrice = item.currencyPrice
            // An empty currencyPrice leaves the reused view's previous text in tvClosePriceNum,
            // and a null one throws.
            if (currencyPrice!!.isNotEmpty()) {
                helper.setText(R.id.tvClosePriceNum, MoneyFormatter.formatPriceByCoin(currencyPrice.toDouble(), item.contractName))
            }
            helper.setVisible(R.id.tvClosePriceNum, false)
            helper.setVisible(R.id.tvGeniusPrice, false)
            helper.setText(R.id.tvRisk, mContext.getString(R.string.cash_deposit_rate))
            //保证金 *100%
            val curt = (item.margin + item.pnl) / item.margin * 100

            // The text is the same four-decimal truncated value in every case; the bumpriskrates
            // check below decides only the color.
            helper.setText(R.id.tvExchange, MoneyFormatter.formatFourDecimalsTruncated(curt) + "%")

            if (item.bumpriskrates == null) {
                helper.setText(R.id.tvExchange, MoneyFormatter.formatFourDecimalsTruncated(curt) + "%")
            } else {
                helper.setText(R.id.tvExchange, MoneyFormatter.formatFourDecimalsTruncated(curt) + "%")
                //保证金率 与强平线比较设置颜色
                if (item.bumpriskrates != null && curt > item.bumpriskrates!!) {
                    helper.setTextColor(R.id.tvExchange,  mContext!!.resources.getColor(R.color.risenew))
                    helper.setTextColor(R.id.tvExchange,  mContext!!.resources.getColor(R.color.risenew))
                } else {
                    helper.setTextColor(R.id.tvExchange,  mContext!!.resources.getColor(R.color.fallnew))
                    helper.setTextColor(R.id.tvExchange,  mContext!!.resources.getColor(R.color.fallnew))
                }
            }

            // An empty teacherName shows --.
            helper.setText(R.id.tvfollowtier, if (item.teacherName!!.isEmpty()) "--" else item.teacherName)
        } else {
            // Closed layout: the close time is shown and the teacher row is hidden. tvRisk and
            // tvExchange are reused for the follow_teacher label and the teacher name, in place of
            // the margin ratio.
            helper.setVisible(R.id.unwindtime, true)
            helper.setVisible(R.id.tvfollowtier, false)
            helper.setText(R.id.tvGeniusPrice, mContext.getString(R.string.unwind_price1)) //平仓价格
            helper.setText(R.id.tvRisk, mContext.getString(R.string.follow_teacher))
            helper.setVisible(R.id.tvClosePriceNum, true)
            helper.setVisible(R.id.tvGeniusPrice, true)
            // closePriceStr is used when it is non-empty; otherwise the numeric closePrice is
            // used.
            if (item.closePriceStr != null && item.closePriceStr.isNotEmpty()) {
                helper.setText(R.id.tvClosePriceNum, MoneyFormatter.formatPriceByCoin(item.closePriceStr.toDouble(), item.contractName))
            } else {
                helper.setText(R.id.tvClosePriceNum, MoneyFormatter.formatPriceByCoin(item.closePrice, item.contractName))
            }
            helper.setText(R.id.tvExchange, if (item.teacherName!!.isEmpty()) "--" else item.teacherName)
            try {
                // A createTime without '/' is read as a numeric timestamp, but the second setText
                // overwrites the first, so the row shows updateTime. When createTime contains '/',
                // updateTime is shown with each '-' replaced by '/'.
                if (!item.createTime!!.contains("/")) {
                    helper.setText(R.id.unwindtime, DateUtils.formatDateTime(item.createTime!!.toLong()))
                    helper.setText(R.id.unwindtime, DateUtils.formatDateTime(item.updateTime!!.toLong()))
                } else {
                    helper.setText(R.id.unwindtime, item.updateTime!!.replace("-", "/"))
                }
            } catch (e: Exception) {
                // Any failure above, such as a non-numeric timestamp, falls back to updateTime
                // with each '-' replaced by '/'. A null updateTime throws from here, uncaught.
                helper.setText(R.id.unwindtime, item.updateTime!!.replace("-", "/"))
            }
        }

        /* 持仓数量 */
        helper.setText(R.id.tvNumberOfContracts, MoneyFormatter.formatAmountByCoin(item.positionNumber, item.contractName))
        /* 保证金 */
        helper.setText(R.id.tvDeposit, MoneyFormatter.formatWithPrecision(item.margin, SharedPrefUtils.getInt(mContext, "usdtprecise", 6)))

        /* 开仓时间 */
        try {
            // The open time uses the same rule, applied to createTime alone: without '/' it is a
            // numeric timestamp, otherwise each '-' becomes '/'. A parse failure also falls back
            // to the slash form.
            if (!item.createTime!!.contains("/")) {
                helper.setText(R.id.tvTime, DateUtils.formatDateTime(item.createTime!!.toLong()))
            } else {
                helper.setText(R.id.tvTime, item.createTime!!.replace("-", "/"))
            }
        } catch (e: Exception) {
            helper.setText(R.id.tvTime, item.createTime!!.replace("-", "/"))
        }
        /* 订单号 */
        if (item.orderNo!!.length >= 26) {
            // The length of orderNo picks the layout. At 26 characters or more only iv_order1
            // shows, at 20 to 25 only iv_order shows, and under 20 llOrderId shows with both icons
            // GONE; for example, a 22-character number shows iv_order. Passing false to setGone
            // means GONE.
            helper.setGone(R.id.llOrderId, false)
            helper.setGone(R.id.iv_order, false)
            helper.setGone(R.id.iv_order1, true)
        } else if (item.orderNo!!.length >= 20) {
            helper.setGone(R.id.llOrderId, false)
            helper.setGone(R.id.iv_order1, false)
            helper.setGone(R.id.iv_order, true)
        } else {
            helper.setGone(R.id.llOrderId, true)
            helper.setGone(R.id.iv_order, false)
            helper.setGone(R.id.iv_order1, false)
        }
        // The full order number is set whichever layout was picked.
        helper.setText(R.id.tvOrderID, item.orderNo)
    }

    /**
     * 格式化百分比（带符号）
     * @param value    原始字符串
     * @param dots     保留位数，默认2
     * @return         格式化后的百分比
     */
    fun formatSignedPercent(value: String, dots: Int = 2): String {
        // 转换为 BigDecimal
        val bigDecimal = BigDecimal(value)

        // 乘以100，保留指定位数
        val result = bigDecimal.multiply(BigDecimal.TEN.pow(2)).setScale(dots, RoundingMode.HALF_UP)

        // 添加符号和百分比
        val sign = if (value.startsWith("-")) "" else "+"
        // The sign comes from the input text, not from the result. '0.12345' with dots 2 becomes
        // 12.345, which HALF_UP rounds to give '+12.35%', and '-0.5' gives '-50.00%'. Non-numeric
        // text throws from the BigDecimal constructor.
        return "$sign${result.toPlainString()}%"
    }

    fun dpToPx(context: Context, dpValue: Int): Int {
        val density = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values: 10 dp at a
        // density of 2.75 is 27.5 + 0.5, which gives 28 px.
        return (dpValue * density + 0.5f).toInt()
    }
}
