/*
 * Binds each OTC trade ad (OtcTransOrder) into an item_otc_trans_new row showing the nickname,
 * 30-day order count, price, remaining quantity, limit range, accepted payment icons, a buy or
 * sell button and the remark. Remaining quantity is worked out twice from the same three fields:
 * once for the quantity line, and once, times price, for the top of the limit range. Taps on
 * btnDeal go to the adapter's child-click listener, so the hosting screen decides what the button
 * does.
 */
package io.orange.exchange.mvp.adapter.otc

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.OtcTransOrder
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences

import java.math.BigDecimal

import org.jetbrains.anko.textColor

class OtcTransOrderAdapter : BaseQuickAdapter<OtcTransOrder, BaseViewHolder>(R.layout.item_otc_trans_new){
    override fun convert(helper: BaseViewHolder, item: OtcTransOrder) {
        // This registration lets the screen's OnItemChildClickListener receive taps on the deal
        // button for this position.
        helper.addOnClickListener(R.id.btnDeal)

        FontUtils.setDinMedium(helper.getView(R.id.tvDealAmount), mContext)

        FontUtils.setDinMedium(helper.getView(R.id.tvTotalAmount), mContext)

        FontUtils.setDinMedium(helper.getView(R.id.tvLimitMoney), mContext)

        FontUtils.setDinMedium(helper.getView(R.id.tvDealPrice), mContext)

        FontUtils.setDinMedium(helper.getView(R.id.cnhys), mContext)
        FontUtils.setDinProBold(helper.getView(R.id.tvNickName), mContext)

        helper.setText(R.id.tvNickName, item.nickName)

        // BigDecimal strips trailing zeros and toPlainString avoids scientific notation, so 12.50
        // shows as " 12.5" and 100 as " 100", not "1E+2".
        helper.setText(R.id.tvDealAmount, " "+BigDecimal(item.orderCount30.toString()).stripTrailingZeros().toPlainString())

        // The legal currency ends the limit range, and the symbol ends the remaining quantity.
        val coinName = item.legalCurrency
        val unit = item.symbol
        helper.setText(R.id.tvDealPrice, MoneyFormatter.formatFourDecimalsPlain(item.price.toDouble()))

        helper.setText(R.id.cnhys, " "+item.legalCurrency)

        // Remaining is quantity minus completed minus frozen, e.g. 100 - 30 - 10 = 60, shown with
        // the decimals stored under "usdtprecise" (6 if unset). The limit text below multiplies
        // the same difference by price, so at price 7 it reads minAmount-420 with the legal
        // currency appended and no space.
        helper.setText(R.id.tvTotalAmount, mContext.getString(R.string.quantity)
                +" "+MoneyFormatter.formatWithPrecision(
                (item.quantity.toDouble()-
                        BigDecimal(item.completeQuantity.toString()).toPlainString().toDouble()-
                        item.frozenQuantity.toDouble()
                ),
                SharedPrefUtils.getInt(mContext, "usdtprecise",6)
        )+" "+unit)

// 限额  = (item.price * 可成交量)

        helper.setText(R.id.tvLimitMoney, mContext.getString(R.string.limit_money)
                +" "+MoneyFormatter.formatFourDecimalsPlain(item.minAmount.toDouble())
                +"-"+MoneyFormatter.formatFourDecimalsPlain((item.quantity.toDouble()-
                                                        BigDecimal(item.completeQuantity.toString()).toPlainString().toDouble()-
                                                        item.frozenQuantity.toDouble()
                                                )*item.price.toDouble()
                )+coinName)

        // contains is a substring test, so "01,03" shows both the card and WeChat icons;
        // setGone(true) shows a view and false removes it.
        if (item.paymentType.contains("01")) {
            helper.setGone(R.id.ivIcCard, true)
        } else {
            helper.setGone(R.id.ivIcCard, false)
        }
        if (item.paymentType.contains("02")) {
            helper.setGone(R.id.ivSupportAlipay, true)
        } else {
            helper.setGone(R.id.ivSupportAlipay, false)
        }
        if (item.paymentType.contains("03")) {
            helper.setGone(R.id.ivSupportWechat, true)
        } else {
            helper.setGone(R.id.ivSupportWechat, false)
        }

        // Only type "1" gets the sell label; any other value falls through to buy.
        if (item.type == "1") {
            //显示出售
            helper.setText(R.id.btnDeal, mContext.getString(R.string.str_sell))
            helper.getView<TextView>(R.id.btnDeal).background = mContext.resources.getDrawable(R.drawable.stroke_4dp_ooo)
            helper.getView<TextView>(R.id.btnDeal).textColor = mContext.resources.getColor(R.color.white)
        } else {
            //显示购买
            helper.setText(R.id.btnDeal, mContext.getString(R.string.str_buy))
            if (UserSharedPreferences.getInstance().isNightVersion)
                helper.getView<TextView>(R.id.btnDeal).background = mContext.resources.getDrawable(R.drawable.shape_contract_rotc)
            else
                helper.getView<TextView>(R.id.btnDeal).background = mContext.resources.getDrawable(R.drawable.shape_solid_4dp_blue2)
            helper.getView<TextView>(R.id.btnDeal).textColor = mContext.resources.getColor(R.color.white)

            helper.getView<TextView>(R.id.btnDeal).background = mContext.resources.getDrawable(R.drawable.shape_contract_rotc)
        }

        helper.setText(R.id.tvDealRemark,mContext.getString(R.string.marks)+"："+item.comment)
    }
}
