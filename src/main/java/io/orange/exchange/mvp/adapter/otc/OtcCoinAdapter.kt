/*
 * Shows every OTCCurrency in its list as one item_all_otc_coins row. The only bound field is the
 * currency's symbol, written to tvOtcCoinName.
 */
package io.orange.exchange.mvp.adapter.otc

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.OTCCurrency

/**
 * @ClassName OtcCoinAdapter
 * @Description 所有otc货币适配器
 */
class OtcCoinAdapter : BaseQuickAdapter<OTCCurrency, BaseViewHolder>(R.layout.item_all_otc_coins) {

    override fun convert(helper: BaseViewHolder, item: OTCCurrency) {
        helper.setText(R.id.tvOtcCoinName, item.symbol)
    }
}
