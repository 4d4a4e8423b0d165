/*
 * Binds one OTC order to each item_otcorder_new row. convert applies custom fonts to the numeric
 * and status views and fills time, quantity, price, total and order number. It then chooses which
 * of three order-number rows is visible from the length of orderNo. orderType decides the buy or
 * sell label, while status and the night-mode flag from SharedPreferenceInstance decide the status
 * text and colour. Quantity is shown with six decimals, and price and total use the four-decimal
 * truncating formatter.
 */
package io.orange.exchange.mvp.adapter.otc

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.OtcOrderDetail
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.TextViewUtils
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences

/**
 * @ClassName OtcOrderAdapter
 */
class OtcOrderAdapter : BaseQuickAdapter<OtcOrderDetail, BaseViewHolder>(R.layout.item_otcorder_new) {
    override fun convert(helper: BaseViewHolder, item: OtcOrderDetail) {
        // Clicks on rlordernum are delivered to the adapter's item-child click listener rather
        // than handled here.
        helper.addOnClickListener(R.id.rlordernum)
        // Fonts are set on every bind, so recycled views always carry the DIN faces. tvOrderStatus
        // gets the bold face and the other six views get the medium one.
        FontUtils.setDinMedium(helper.getView(R.id.tvOrderNo), mContext)
        FontUtils.setDinMedium(helper.getView(R.id.tvOrderTime), mContext)
        FontUtils.setDinMedium(helper.getView(R.id.tvOrderCount), mContext)
        FontUtils.setDinMedium(helper.getView(R.id.tvOrderPrice), mContext)
        FontUtils.setDinMedium(helper.getView(R.id.tvTotalAmount), mContext)
        FontUtils.setDinMedium(helper.getView(R.id.tvOrderAdvantage), mContext)
        FontUtils.setDinProBold(helper.getView(R.id.tvOrderStatus), mContext)

        // Each hyphen in createTime becomes a slash, and the string is otherwise shown as
        // received.
        helper.setText(R.id.tvOrderTime, item.createTime.replace("-", "/"))
        helper.setText(R.id.tvOrderCount, MoneyFormatter.formatSixDecimalsPlain(item.quantity))
        helper.setText(R.id.tvOrderPrice, MoneyFormatter.formatFourDecimalsTruncated(item.price))
        helper.setText(R.id.tvOrderNo, item.orderNo)
        helper.setText(R.id.tvTotalAmount, MoneyFormatter.formatFourDecimalsTruncated(item.amount))

        val tvOrderUnPay = helper.getView<TextView>(R.id.tvOrderStatus)
        val tvOperation = helper.getView<TextView>(R.id.tvOrderAdvantage)
        val tvUnit = helper.getView<TextView>(R.id.tvOrderUnit)

        // The unit label is the localised price string followed by the legal currency in brackets.
        // For example, legalCurrency "CNY" gives the price label followed by "(CNY)".
        tvUnit.text = mContext.getString(R.string.newsingle_price) + "(" + item.legalCurrency + ")"

        // only one of the order number rows is shown, chosen by the order number's length
        if (item.orderNo.length >= 26) {
            // A 26-character number shows only rlorder1, a 22-character one shows only rlorder2,
            // and an 18-character one shows only rlorder3. Here setGone(id, true) means visible.
            helper.setGone(R.id.rlorder3, false)
            helper.setGone(R.id.rlorder2, false)
            helper.setGone(R.id.rlorder1, true)
        } else if (item.orderNo.length >= 20) {
            helper.setGone(R.id.rlorder3, false)
            helper.setGone(R.id.rlorder1, false)
            helper.setGone(R.id.rlorder2, true)
        } else {
            helper.setGone(R.id.rlorder3, true)
            helper.setGone(R.id.rlorder2, false)
            helper.setGone(R.id.rlorder1, false)
        }

        // Only orderType "2" is treated as a buy, and every other value takes the sell branch.
        if (item.orderType == "2") {  //买入
            tvOperation.text = mContext.getString(R.string.str_buy) + item.symbol
            // Rebuilds the label as a spannable using orange_8500 and the range 0 to 2, for buy
            // rows only. Sell rows get plain text set again, which matters because views are
            // recycled between both kinds.
            tvOperation.text = TextViewUtils.getSpannableText(mContext, tvOperation.text.toString(), R.color.orange_8500, 0, 2)

            if (item.status == "1") {  //1：待支付
                tvOrderUnPay.text = mContext.getString(R.string.unpayed)
                // Both sides of the night-mode check pick orange_8500, so statuses "1", "2" and
                // "5" look the same in either theme. Only status "3" switches between
                // white_3b_night and white_3b.
                if (UserSharedPreferences.getInstance().isNightVersion)
                    tvOrderUnPay.setTextColor(ContextCompat.getColor(mContext, R.color.orange_8500))
                else
                    tvOrderUnPay.setTextColor(ContextCompat.getColor(mContext, R.color.orange_8500))

            } else if (item.status == "2") {  //2：待放行
                tvOrderUnPay.text = mContext.getString(R.string.payed_watingrelease)
                if (UserSharedPreferences.getInstance().isNightVersion)
                    tvOrderUnPay.setTextColor(ContextCompat.getColor(mContext, R.color.orange_8500))
                else tvOrderUnPay.setTextColor(ContextCompat.getColor(mContext, R.color.orange_8500))

            } else if (item.status == "3") {  //3：已完成
                tvOrderUnPay.text = mContext.getString(R.string.completed)
                if (UserSharedPreferences.getInstance().isNightVersion)
                    tvOrderUnPay.setTextColor(ContextCompat.getColor(mContext, R.color.white_3b_night))
                else tvOrderUnPay.setTextColor(ContextCompat.getColor(mContext, R.color.white_3b))

            } else if (item.status == "4") {  //4：已取消
                tvOrderUnPay.text = mContext.getString(R.string.canceled)
                // Cancelled orders use bgGray2 whatever the night-mode setting, since no flag is
                // read in this case.
                tvOrderUnPay.setTextColor(ContextCompat.getColor(mContext, R.color.bgGray2))
            } else if (item.status == "5") {  // 5: 申诉
                tvOrderUnPay.text = mContext.getString(R.string.has_appealed)
                if (UserSharedPreferences.getInstance().isNightVersion)
                    tvOrderUnPay.setTextColor(ContextCompat.getColor(mContext, R.color.orange_8500))
                else tvOrderUnPay.setTextColor(ContextCompat.getColor(mContext, R.color.orange_8500))
            }

        } else {   //卖出
            // The sell branch mirrors the buy one status by status, with two differences. Status
            // "2" uses the payed_wait_release string instead of payed_watingrelease, and the label
            // gets no coloured span.
            tvOperation.text = mContext.getString(R.string.str_sell) + item.symbol
            if (item.status == "1") {  //1.待支付
                tvOrderUnPay.text = mContext.getString(R.string.unpayed)
                if (UserSharedPreferences.getInstance().isNightVersion)
                    tvOrderUnPay.setTextColor(ContextCompat.getColor(mContext, R.color.orange_8500))
                else
                    tvOrderUnPay.setTextColor(ContextCompat.getColor(mContext, R.color.orange_8500))

            } else if (item.status == "2") {  //2.待释放
                tvOrderUnPay.text = mContext.getString(R.string.payed_wait_release)
                if (UserSharedPreferences.getInstance().isNightVersion)
                    tvOrderUnPay.setTextColor(ContextCompat.getColor(mContext, R.color.orange_8500))
                else tvOrderUnPay.setTextColor(ContextCompat.getColor(mContext, R.color.orange_8500))

            } else if (item.status == "3") {  //3：已完成支付
                tvOrderUnPay.text = mContext.getString(R.string.completed)
                if (UserSharedPreferences.getInstance().isNightVersion)
                    // As for buys, status "3" is the only sell status whose colour changes with
                    // isNightVersion.
                    tvOrderUnPay.setTextColor(ContextCompat.getColor(mContext, R.color.white_3b_night))
                else tvOrderUnPay.setTextColor(ContextCompat.getColor(mContext, R.color.white_3b))

            } else if (item.status == "4") {  //4：已取消
                tvOrderUnPay.text = mContext.getString(R.string.canceled)
                tvOrderUnPay.setTextColor(ContextCompat.getColor(mContext, R.color.bgGray2))
            } else if (item.status == "5") {  // 5: 申诉
                tvOrderUnPay.text = mContext.getString(R.string.has_appealed)
                if (UserSharedPreferences.getInstance().isNightVersion)
                    tvOrderUnPay.setTextColor(ContextCompat.getColor(mContext, R.color.orange_8500))
                else tvOrderUnPay.setTextColor(ContextCompat.getColor(mContext, R.color.orange_8500))
            }
        }

    }
}
