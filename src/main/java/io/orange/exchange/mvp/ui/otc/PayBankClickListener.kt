package io.orange.exchange.mvp.ui.otc

import android.view.View
import android.widget.ImageView
import io.orange.exchange.R

/**
 * "银行卡" (Bank card) pay-way tile: stores pay way `"01"` and highlights
 * the bank icon. See [PayAlipayClickListener].
 */
internal class PayBankClickListener(
    private val buySell: BuySellPopupSubscriber,
    private val ivAlipay: ImageView?,
    private val ivWechat: ImageView?,
    private val ivBank: ImageView?,
) : View.OnClickListener {

    /**
     * Same pattern as the Alipay tile; "01" marks the bank card.
     */
    override fun onClick(it: View) {
        buySell.kyc.activity.priceType = "01"
        ivAlipay?.setImageResource(R.mipmap.otc_unselected_alipay)
        ivWechat?.setImageResource(R.mipmap.otc_unselected_wechat)
        ivBank?.setImageResource(R.mipmap.otc_bank_selected)
    }
}
