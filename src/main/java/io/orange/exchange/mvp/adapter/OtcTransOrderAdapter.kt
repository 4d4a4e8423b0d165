/*
 * Binds each OtcTransOrder into an item_otc_trans_new row with the advertiser name, orderCount30,
 * price, remaining quantity, limit range, payment icons and remark. The btnDeal button is
 * registered as a child click target, so taps reach the adapter's item child click listener. Its
 * label and style depend on the order type and on the night-version flag from the service line
 * data.
 */
package io.orange.exchange.mvp.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.OtcTransOrder
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import io.orange.exchange.utils.setDinMedium
import io.orange.exchange.utils.setDinProBold
import java.math.BigDecimal

class OtcTransOrderAdapter : BaseQuickAdapter<OtcTransOrder, BaseViewHolder>(R.layout.item_otc_trans_new) {

    override fun convert(helper: BaseViewHolder, item: OtcTransOrder) {
        helper.addOnClickListener(R.id.btnDeal)
        helper.getView<TextView>(R.id.tvDealAmount).setDinMedium(mContext)
        helper.getView<TextView>(R.id.tvTotalAmount).setDinMedium(mContext)
        helper.getView<TextView>(R.id.tvLimitMoney).setDinMedium(mContext)
        helper.getView<TextView>(R.id.tvDealPrice).setDinMedium(mContext)
        helper.getView<TextView>(R.id.cnhys).setDinMedium(mContext)
        helper.getView<TextView>(R.id.tvOtcName).setDinProBold(mContext)


        helper.setText(R.id.tvOtcName, item.nickName)

        // Going through the string form into BigDecimal drops trailing zeros without scientific
        // notation: 12.50 prints "12.5" and 100.0 prints "100".
        helper.setText(
            R.id.tvDealAmount,
            " " + item.orderCount30.toString().toBigDecimal().stripTrailingZeros().toPlainString()
        )

        val toCoin = item.legalCurrency
        val fromCoin = item.symbol
        helper.setText(R.id.tvDealPrice, MoneyFormatter.formatMoney(item.price.toDouble()))
        helper.setText(R.id.cnhys, " $toCoin")
        // The remaining quantity is quantity minus completeQuantity minus frozenQuantity, for
        // example 100 − 30 − 20 = 50. It is formatted with the "usdtprecise" digit count (default
        // 6) and followed by the symbol.
        helper.setText(R.id.tvTotalAmount, "${mContext.getString(R.string.quantity)} " +
                "${MoneyFormatter.formatWithPrecision(item.quantity.toDouble() - BigDecimal(item.completeQuantity).toPlainString().toDouble() - item.frozenQuantity.toDouble(),
                    SharedPrefUtils.getInt(mContext,"usdtprecise",6))} $fromCoin")
        // The upper end of the range is that same remaining quantity times the price, for example
        // 50 × 7.2 = 360, shown after minAmount and followed by the legal currency.
        helper.setText(
            R.id.tvLimitMoney, "${mContext.getString(R.string.limit_money)} " +
                    "${MoneyFormatter.formatMoney(item.minAmount.toDouble())}-"+
                    "${MoneyFormatter.formatMoney((item.quantity.toDouble() - BigDecimal(item.completeQuantity).toPlainString().toDouble() - item.frozenQuantity.toDouble()) * item.price.toDouble())} " +
                    item.legalCurrency
        )

        // Payment codes are matched by substring and each icon is independent; setGone(true) shows
        // the view, so "01,03" shows the card and WeChat icons.
        if (item.paymentType.contains("01")) {
            helper.setGone(R.id.ivIcCard, true)
        }else{
            helper.setGone(R.id.ivIcCard, false)
        }
        if (item.paymentType.contains("02")) {
            helper.setGone(R.id.ivSupportAlipay, true)
        }else{
            helper.setGone(R.id.ivSupportAlipay, false)
        }
        if (item.paymentType.contains("03")) {
            helper.setGone(R.id.ivSupportWechat, true)
        }else{
            helper.setGone(R.id.ivSupportWechat, false)
        }
        val btnDeal = helper.getView<TextView>(R.id.btnDeal)
        // Only type "1" shows the sell label; any other value, null included, shows buy.
        if (item.type== "1") {
            helper.setText(R.id.btnDeal, mContext.getString(R.string.str_sell))

            btnDeal.background = mContext.resources.getDrawable(R.drawable.stroke_4dp_ooo)
            btnDeal.setTextColor(mContext.resources.getColor(R.color.white))
        } else {
            helper.setText(R.id.btnDeal, mContext.getString(R.string.str_buy))

            if (UserSharedPreferences.getAllServiceLineData().isNightVersion()){
                btnDeal.background = mContext.resources.getDrawable(R.drawable.shape_contract_rotc)
                btnDeal.setTextColor(mContext.resources.getColor(R.color.white))
            }else {
                btnDeal.background = mContext.resources.getDrawable(R.drawable.shape_solid_4dp_blue2)
                btnDeal.setTextColor(mContext.resources.getColor(R.color.white))
            }

            btnDeal.background = mContext.resources.getDrawable(R.drawable.shape_contract_rotc)
        }
        helper.setText(R.id.tvDealRemark, "${mContext.getString(R.string.marks)}：${item.comment}")
    }
}
