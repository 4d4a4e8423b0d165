/*
 * Binds each SocketCoinInfo.TickerBean into an item_all_contract row. The row shows the symbol
 * without its _USDT suffix, a price formatted for that coin, and the change as a signed
 * percentage. The price and the rate are coloured separately: the price follows newchange and the
 * rate follows change. In this adapter a value of exactly zero counts as a fall and gets no "+".
 */
package io.orange.exchange.mvp.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.websocket.response.SocketCoinInfo

// all contract

class AllContractAdapter : BaseQuickAdapter<SocketCoinInfo.TickerBean, BaseViewHolder>(R.layout.item_all_contract) {

    override fun convert(helper: BaseViewHolder, item: SocketCoinInfo.TickerBean) {
        // 设置字体为DIN Medium
        FontUtils.setDinMedium(helper.getView(R.id.tvContractName), mContext)
        FontUtils.setDinMedium(helper.getView(R.id.tvContractPrice), mContext)
        FontUtils.setDinMedium(helper.getView(R.id.tvContractRate), mContext)

        // The symbol is upper-cased before the suffix is removed, so "btc_usdt" becomes "BTC_USDT"
        // and then "BTC".
        helper.setText(R.id.tvContractName,
            mContext.getString(R.string.forever_contract, item.symbol.uppercase().replace("_USDT", "")))
        helper.setText(R.id.tvContractPrice, MoneyFormatter.instance.formatPriceByCoin(item.priceString.toDouble(), item.symbol))

        val change = item.change
        // change is a fraction, so 0.0123 times 100 gives 1.23 before formatting. Only strictly
        // positive values get "+", so 0 is shown unsigned.
        val bi = MoneyFormatter.instance.formatFourDecimalsTruncated((change * 100))
        val prefix = if (change > 0) "+" else ""
        helper.setText(R.id.tvContractRate, "$prefix${bi}%")

        //价格挑色
        helper.setTextColor(R.id.tvContractPrice, ContextCompat.getColor(mContext, if (item.newchange > 0) {
            R.color.rise
        }else{
            R.color.fall
        }))

        //涨跌幅挑色
        helper.setTextColor(R.id.tvContractRate, ContextCompat.getColor(mContext, if (item.change > 0) {
            R.color.rise
        }else{
            R.color.fall
        }))

    }

}
