/*
 * Binds a TickerBean from the websocket feed to an item_home_coin row. The symbol is upper-cased
 * and has "_USDT" removed to form the coin name. The change ratio becomes a signed percentage on a
 * rise or fall background. The price string is shown both as a USDT price and as an approximate
 * CNY value.
 */
package io.orange.exchange.mvp.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import io.orange.exchange.R
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.TextViewUtils
import io.orange.exchange.websocket.response.SocketCoinInfo

class HomeCoinAdapter : BaseQuickAdapter<SocketCoinInfo.TickerBean, BaseViewHolder>
    (R.layout.item_home_coin) {
    override fun convert(helper: BaseViewHolder, item: SocketCoinInfo.TickerBean) {
        //将DIN字体加载到对应TextView中
        FontUtils.setDinMedium(helper.getView(R.id.tvCoinName), mContext)
        FontUtils.setDinMedium(helper.getView(R.id.tvUisdt), mContext)
        FontUtils.setDinMedium(helper.getView(R.id.tvPriceWithRMB), mContext)
        FontUtils.setDinMedium(helper.getView(R.id.tvPriceWithUSDT), mContext)
        FontUtils.setDinMedium(helper.getView(R.id.tvUpDown), mContext)
        // Upper-casing first lets the "_USDT" removal also work on lower-case symbols; for
        // example, "btc_usdt" becomes "BTC".
        val coinName= item!!.symbol.toUpperCase()
        helper.setText(R.id.tvCoinName,coinName.replace("_USDT",""))
        // The minus is added by hand and the absolute value is formatted, e.g. -0.0123 shows as
        // "-1.23%".
        if (item!!.change < 0) {
            helper.setBackgroundRes(R.id.tvUpDown,R.drawable.shape_bg_fall)
            helper.setText(R.id.tvUpDown,
                "-" + (MoneyFormatter.instance!!.formatFourDecimalsTruncated(Math.abs(item!!.change) * 100) + "%"))
        } else {
            // A change of exactly zero takes this branch, so it shows with a "+" on the rise
            // background.
            helper.setBackgroundRes(R.id.tvUpDown,R.drawable.shape_bg_rise)
            helper.setText(R.id.tvUpDown,
                "+" + (MoneyFormatter.instance!!.formatFourDecimalsTruncated(item!!.change * 100) + "%"))
        }
        helper.setText(R.id.tvPriceWithUSDT,
            MoneyFormatter.instance!!.formatPriceByCoin(item.priceString.toDouble(), item.symbol.toUpperCase().replace("_USDT","")))
        // The text color follows newchange, a different field from the change value that chose the
        // background.
        TextViewUtils.setRateColor(mContext,helper.getView<TextView>(R.id.tvPriceWithUSDT),item.newchange)
        // The CNY figure is usdtCnyPrice times the USDT price; for example, a rate of 7 and a
        // price of 2.5 give about 17.5 before formatting and " CNY" is appended.
        helper.setText(R.id.tvPriceWithRMB, ("≈" + MoneyFormatter.instance!!.formatFourDecimalsTruncated (item!!.usdtCnyPrice * item.priceString.toDouble())+" CNY"))
    }
}
